/*
 * Static toast helpers that all lead into showToastMessage. Most use the application context from
 * ECPApplication.getContext(). A null context or message is skipped silently, and any Throwable
 * from building or showing the toast is logged instead of rethrown.
 */
package cc.the6.fitness.utils;

import android.content.Context;
import android.widget.Toast;

import cc.the6.fitness.ECPApplication;
import cc.the6.fitness.R;

import cn.yohoutils.Logger;

public class UIUtil {

    private static final String TAG = "UIUtil";

    private UIUtil() {
    }

    /**
     * Catching Throwable keeps a failed toast, for example one shown from a thread without a
     * Looper, from reaching the caller.
     */
    private static void showToastMessage(Context context, String message, int duration) {
        if (null != context && null != message) {
            try {
                Toast.makeText(context, message, duration).show();
            } catch (Throwable e) {
                if (e != null) {
                    Logger.e(TAG, "show toast error ,e :" + e.getMessage());
                }
            }
        }
    }

    /**
     * The string lookup runs before the guarded toast call, so an unknown resource id throws here
     * rather than being logged.
     */
    public static void showShortMessage(int rId) {
        Context context = ECPApplication.getContext();
        showShortMessage(context, context.getString(rId));
    }

    /**
     * Shows the network_error string resource with the application context.
     */
    public static void showNetErrorMessage() {
        showShortMessage(ECPApplication.getContext().getResources().getString(R.string.network_error));
    }

    public static void showShortMessage(String message) {
        showToastMessage(ECPApplication.getContext(), message, Toast.LENGTH_SHORT);
    }

    public static void showShortMessage(Context context, String message) {
        showToastMessage(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLongMessage(String message) {
        showToastMessage(ECPApplication.getContext(), message, Toast.LENGTH_LONG);
    }

    /**
     * Unlike the int-only overload, this one skips the lookup entirely when context is null.
     */
    public static void showShortMessage(Context context, int rId) {
        if (null != context) {
            showShortMessage(context, context.getString(rId));
        }
    }
}
