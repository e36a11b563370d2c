// Replacement for the okgo HTTP client (not served by any registry): the callback base that
// turns a response into T and is told of the outcome on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.request.BaseRequest;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AbsCallback<T> {

    /**
     * Runs on the calling thread before the request is sent.
     */
    public void onBefore(BaseRequest request) {
    }

    /**
     * Reads the successful response into the result; runs on okhttp's thread.
     */
    public abstract T convertResponse(Response response) throws Exception;

    public abstract void onSuccess(T t, Call call, Response response);

    /**
     * response is null when no HTTP answer came; e is never null.
     */
    public void onError(Call call, Response response, Exception e) {
    }
}
