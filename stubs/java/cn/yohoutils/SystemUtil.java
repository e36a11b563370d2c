// Stand-in for the cn.yohoutils utility library (not served by any registry): screen, package
// and keyboard helpers.
package cn.yohoutils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.yohoutils.Model.VersionBaseInfo;

public class SystemUtil {

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * The installed version of this app; mVerName is "" when the package manager has none.
     */
    public static VersionBaseInfo getAppVerInfo(Context context) {
        VersionBaseInfo info = new VersionBaseInfo();
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pi.versionName != null) {
                info.mVerName = pi.versionName;
            }
        } catch (Exception e) {
            // keeps the defaults
        }
        return info;
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
