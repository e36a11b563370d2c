/*
 * Keeps process-wide state in static fields. onCreate fills the context and the display width, and
 * other classes read them through these statics, so getContext returns null and SCREEN_W is 0
 * until onCreate has run. The hand-over map and the two API fields are plain public statics with
 * no locking of their own.
 */
package cc.the6.fitness;

import android.app.Application;
import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;

import java.util.HashMap;

/**
 * Holds the application context and the state that screens share: the screen width, the
 * hand-over map and the QQ and WeChat API objects, which callers create lazily.
 */
public class ECPApplication extends Application {

    private static Context mContext;

    /**
     * Display width in pixels, set in onCreate before the first screen.
     */
    public static int SCREEN_W;

    /**
     * Values handed from one screen to the next. Every reader removes its key after reading it.
     */
    public static HashMap<String, Object> mHashMap = new HashMap<>();

    public static Tencent mTencent = null;

    public static IWXAPI mWXApi = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        // Read once at start-up; a later rotation or display change does not update SCREEN_W.
        SCREEN_W = getResources().getDisplayMetrics().widthPixels;
    }

    public static Context getContext() {
        return mContext;
    }
}
