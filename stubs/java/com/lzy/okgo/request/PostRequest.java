// Replacement for the okgo HTTP client (not served by any registry): a POST, form-encoded, or
// multipart when a file is added.
package com.lzy.okgo.request;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest extends BaseRequest<PostRequest> {

    private List<String> mFileKeys = new ArrayList<String>();
    private List<File> mFiles = new ArrayList<File>();

    public PostRequest(String url) {
        super(url);
    }

    /**
     * A null file leaves the part out.
     */
    public PostRequest params(String key, File file) {
        if (key != null && file != null) {
            mFileKeys.add(key);
            mFiles.add(file);
        }
        return this;
    }

    @Override
    protected Request buildRequest() {
        RequestBody body;
        if (mFiles.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
            body = form.build();
        } else {
            MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                multi.addFormDataPart(entry.getKey(), entry.getValue());
            }
            // Every file goes up as application/octet-stream; okgo guesses each file's content
            // type from its name.
            MediaType stream = MediaType.get("application/octet-stream");
            for (int i = 0; i < mFiles.size(); i++) {
                File file = mFiles.get(i);
                multi.addFormDataPart(mFileKeys.get(i), file.getName(), RequestBody.create(stream, file));
            }
            body = multi.build();
        }
        return new Request.Builder().url(url).post(body).build();
    }
}
