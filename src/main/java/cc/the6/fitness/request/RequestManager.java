/*
 * Builds one HTTP call from a type, a path, optional form parameters and optional files, and sends
 * it with okgo. request() chooses the verb by type. It resolves the path against the server_url
 * string, and for POST and UPLOAD it adds the session from ConfigManager. The callbacks must be
 * set before request(); it sends whatever listener fields are current.
 */
package cc.the6.fitness.request;

import cc.the6.fitness.ConfigManager;
import cc.the6.fitness.ECPApplication;
import cc.the6.fitness.R;
import cc.the6.fitness.module.User;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds one request and sends it through okgo, which calls back on the main thread. A path
 * starting with http:// or https:// is used as it is; any other path, "" included, is appended
 * to the server_url setting.
 */
public class RequestManager {

    private RequestType mType;

    private String mPath;

    private Map<String, String> mParams;

    private List<File> mFiles;

    /**
     * Receives GET, POST and UPLOAD responses.
     */
    private StringCallback mRequestListener;

    /**
     * Used by DOWNLOAD alone.
     */
    private FileCallback mFileDownListener;

    public RequestManager(RequestType type, String path) {
        this(type, path, null, null);
    }

    public RequestManager(RequestType type, String path, Map<String, String> params) {
        this(type, path, params, null);
    }

    public RequestManager(RequestType type, String path, Map<String, String> params, List<File> files) {
        mType = type;
        mPath = path;
        mParams = params;
        mFiles = files;
    }

    public void setRequestListener(StringCallback listener) {
        mRequestListener = listener;
    }

    public void setFileDownListener(FileCallback listener) {
        mFileDownListener = listener;
    }

    /**
     * Sends the request asynchronously. POST and UPLOAD carry the signed-in user's uid and
     * session_code; UPLOAD sends the files as the parts ecpimg0, ecpimg1, ...
     */
    public void request() {
        String url = getUrl();
        switch (mType) {
            case GET:
                // GET sends the caller's parameters as they are, with no uid or session_code
                // added.
                OkGo.get(url).params(mParams).execute(mRequestListener);
                break;
            case DOWNLOAD:
                // No parameters are sent with a download.
                OkGo.get(url).execute(mFileDownListener);
                break;
            case UPLOAD:
                PostRequest postRequest = OkGo.post(url).params(getSignedParams());
                if (mFiles != null) {
                    for (int i = 0; i < mFiles.size(); i++) {
                        // For example, two files are sent as "ecpimg0" and "ecpimg1", in list
                        // order.
                        postRequest.params("ecpimg" + i, mFiles.get(i));
                    }
                }
                postRequest.execute(mRequestListener);
                break;
            default:
                // Covers POST, the only type left.
                OkGo.post(url).params(getSignedParams()).execute(mRequestListener);
                break;
        }
    }

    private String getUrl() {
        if (mPath != null && (mPath.startsWith("http://") || mPath.startsWith("https://"))) {
            return mPath;
        }
        String baseUrl = ECPApplication.getContext().getString(R.string.server_url);
        // Joined with no separator added, so the path must fit the base URL's trailing slash. A
        // null path gives the base URL itself.
        return mPath == null ? baseUrl : baseUrl + mPath;
    }

    /**
     * A copy of the caller's parameters with the user's session added when signed in. A uid the
     * caller put is kept.
     */
    private Map<String, String> getSignedParams() {
        // A fresh map, so the caller's map is never changed by the additions below.
        Map<String, String> params = new HashMap<>();
        if (mParams != null) {
            params.putAll(mParams);
        }
        User user = ConfigManager.getUser();
        if (user != null) {
            // A key that is present with a null value also counts as absent and is replaced.
            if (params.get("uid") == null) {
                params.put("uid", user.getId());
            }
            // Always overwrites any session_code the caller passed.
            params.put("session_code", user.getSessionCode());
        }
        return params;
    }
}
