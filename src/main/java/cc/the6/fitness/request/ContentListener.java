/*
 * The callback contract for one request. Subclasses must handle the start, the success and the
 * error. The offline case has a default that only shows a toast.
 */
package cc.the6.fitness.request;

import cc.the6.fitness.utils.UIUtil;

/**
 * What the managers report a request through. Offline, only onNetWorkError fires; otherwise
 * onPreExecute comes first, then onSuccess or onError, all on the main thread.
 */
public abstract class ContentListener<T> {

    public abstract void onPreExecute();

    public abstract void onSuccess(T result);

    public abstract void onError(String msg);

    /**
     * Called instead of a request when there is no data connection; shows the network error
     * toast.
     */
    public void onNetWorkError() {
        // A subclass that overrides this loses the toast unless it calls super.
        UIUtil.showNetErrorMessage();
    }
}
