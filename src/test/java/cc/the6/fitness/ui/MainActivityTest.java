/*
 * Tests for MainActivity's forced-update dialog and for its sign-in gate on tabs. The installed
 * versionName is set through Robolectric's package-manager shadow and compared with lowest_version
 * from the init data. That data is either fetched through StartActivity in startMain or written
 * straight into ver.bin. versionDialog finds the update dialog by its download view. The gating
 * test signs up mid-test on the same activity, so the same taps behave differently before and
 * after.
 */
package cc.the6.fitness.ui;

import android.app.Dialog;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TabHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import cc.the6.fitness.ConfigManager;
import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;
import cc.the6.fitness.controller.NormalManager;
import cn.yohoutils.StorageUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    /** Job 3: init's lowest_version above the installed version shows a dialog that can't be cancelled; it opens the market. */
    @Test
    public void olderVersionMustUpdate() throws Exception {
        // Lowering the installed version before start puts it below the init data's
        // lowest_version.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("cc.the6.fitness").versionName = "0.9.0";
        MainActivity main = startMain();
        Dialog dialog = versionDialog();
        // Back must not dismiss the update dialog.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.download).performClick();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // Download opens the market page for the package id and then finishes MainActivity.
        assertEquals("market://details?id=cc.the6.fitness", market.getDataString());
        assertTrue(main.isFinishing());
    }

    /** The seed's lowest_version equals the app's version: no dialog. */
    @Test
    public void sameVersionShowsNoDialog() throws Exception {
        startMain();
        assertNull(versionDialog());
    }

    /** Versions compare part by part as numbers: 1.0.9 is below 1.0.10, and 1.0.10 is not below 1.0.9. */
    @Test
    public void versionPartsCompareAsNumbers() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("cc.the6.fitness").versionName = "1.0.9";
        // ver.bin is written directly, bypassing StartActivity, and MainActivity is expected to
        // read lowest_version from it.
        StorageUtil.SerializeToFile("{\"lowest_version\":\"1.0.10\"}", ConfigManager.getFilePath("ver.bin"));
        Robolectric.buildActivity(MainActivity.class).setup();
        // Comparing 1.0.9 with 1.0.10 part by part: 1=1, 0=0, 9<10, so the app is below and the
        // dialog shows. A plain string compare would rank "1.0.9" above "1.0.10".
        assertNotNull(versionDialog());
        // This is dismissed so the second check's versionDialog, which only returns showing
        // dialogs, cannot find it.
        versionDialog().dismiss();

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("cc.the6.fitness").versionName = "1.0.10";
        // Reversed, 10 against 9 is not below, so no dialog.
        StorageUtil.SerializeToFile("{\"lowest_version\":\"1.0.9\"}", ConfigManager.getFilePath("ver.bin"));
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(versionDialog());
    }

    /** Job 4: signed out, tool, messages, mine and the home "+" open LoginActivity and the tab goes back; signed in they open. */
    @Test
    public void gatedTabsAndAddNeedSignIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        // Each gated radio button must open LoginActivity and leave the index button checked and
        // the index tab current.
        int[] gated = {R.id.rb_tab_tool, R.id.rb_tab_msg, R.id.rb_tab_mine};
        for (int id : gated) {
            main.findViewById(id).performClick();
            assertEquals(LoginActivity.class.getName(), nextScreen(main));
            assertTrue(((RadioButton) main.findViewById(R.id.rb_tab_index)).isChecked());
            assertEquals("index", tabs.getCurrentTabTag());
        }
        main.getFragmentManager().findFragmentById(R.id.tab_index).getView().findViewById(R.id.add).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen(main));

        // Signing up on the same activity is enough; the same taps now switch tabs. The tags array
        // runs parallel to gated.
        TestEnv.signUp(TestEnv.newMobile(), "secret1");
        String[] tags = {"tool", "msg", "mine"};
        for (int i = 0; i < gated.length; i++) {
            main.findViewById(gated[i]).performClick();
            assertEquals(tags[i], tabs.getCurrentTabTag());
        }
        // getNextStartedActivity removes what it returns, so earlier starts were already consumed
        // by nextScreen; signed-in tab taps must have queued none.
        assertNull(shadowOf(main).getNextStartedActivity());
        main.getFragmentManager().findFragmentById(R.id.tab_index).getView().findViewById(R.id.add).performClick();
        assertEquals(TraineesListActivity.class.getName(), nextScreen(main));
    }

    /** Starts the app as a later run does (guide seen): StartActivity's init, then a skip to MainActivity. */
    private static MainActivity startMain() throws Exception {
        // firstShow=1 in the "lcFile" preferences marks the guide as seen, so the skip goes to
        // MainActivity.
        StorageUtil.saveIntDataBySharedPreferences(RuntimeEnvironment.getApplication(), "lcFile", "firstShow", 1);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The test waits until NormalManager holds the init's version info, so MainActivity has
        // lowest_version to compare.
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NormalManager.instance().getVerInfo() != null;
            }
        }));
        start.findViewById(R.id.time).performClick();
        // MainActivity is built from the intent StartActivity actually started.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    /**
     * This returns the first showing dialog that has a download view, or null.
     */
    private static Dialog versionDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.download) != null) {
                return dialog;
            }
        }
        return null;
    }

    private static String nextScreen(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }
}
