// Stand-in for the QQ Connect SDK (the QQ app cannot be had): answers as when QQ is not
// installed, so every share ends in onError and no activity result comes from QQ.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        reportNoApp(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        reportNoApp(listener);
    }

    /**
     * No request went to QQ, so no result belongs to it.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private static void reportNoApp(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError("未检测到QQ客户端,请安装"));
        }
    }
}
