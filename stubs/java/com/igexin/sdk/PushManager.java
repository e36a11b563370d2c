// Stand-in for the Getui push SDK (the push service cannot be had): answers as when no push
// service is running, so nothing is started and no client id is ever handed out.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    private static PushManager sInstance;

    public static synchronized PushManager getInstance() {
        if (sInstance == null) {
            sInstance = new PushManager();
        }
        return sInstance;
    }

    /**
     * No push service to start.
     */
    public void initialize(Context context, Class<?> userServiceClass) {
    }

    /**
     * No push service to deliver to the intent service; it is never called.
     */
    public void registerPushIntentService(Context context,
                                          Class<? extends GTIntentService> serviceClass) {
    }
}
