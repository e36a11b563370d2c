// Replacement for the okgo HTTP client (not served by any registry): a request's url and text
// parameters, sent through okhttp3 with the result handed to an AbsCallback.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest<R extends BaseRequest> {

    protected String url;
    protected Map<String, String> params = new LinkedHashMap<String, String>();

    protected BaseRequest(String url) {
        this.url = url;
    }

    /**
     * A null value leaves the parameter out.
     */
    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(Map<String, String> map) {
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                params(entry.getKey(), entry.getValue());
            }
        }
        return (R) this;
    }

    /**
     * The okhttp request this one stands for.
     */
    protected abstract Request buildRequest();

    /**
     * onBefore here, then the call runs on okhttp's threads and exactly one of onSuccess and
     * onError follows on the main thread.
     */
    @SuppressWarnings("unchecked")
    public void execute(final AbsCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        callback.onBefore(this);
        Request request;
        try {
            request = buildRequest();
        } catch (Exception e) {
            postError(main, callback, null, null, e);
            return;
        }
        OkGo.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(main, callback, call, null, e);
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    postError(main, callback, call, response,
                            new IOException("HTTP " + response.code()));
                    return;
                }
                final Object result;
                try {
                    result = callback.convertResponse(response);
                } catch (Exception e) {
                    response.close();
                    postError(main, callback, call, response, e);
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result, call, response);
                    }
                });
            }
        });
    }

    private static void postError(Handler main, final AbsCallback callback, final Call call,
                                  final Response response, final Exception e) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, response, e);
            }
        });
    }
}
