// Stand-in for the cn.yohoutils utility library (not served by any registry): logging to logcat.
package cn.yohoutils;

import android.util.Log;

public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
