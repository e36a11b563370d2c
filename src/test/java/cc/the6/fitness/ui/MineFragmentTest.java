/*
 * Tests for the mine tab, the tab_mine fragment inside MainActivity, against the local server on
 * port 8090. The header must replace a stale saved nickname and avatar with the server's values.
 * The invitation asks for storage permission, downloads the share image into
 * ConfigManager.IMG_PATH, and then opens a share sheet with copy and app targets. A denied
 * permission stops it with a notice, and after a logout "编辑" leads to login. Asynchronous steps
 * are awaited with TestEnv.waitFor polling a condition.
 */
package cc.the6.fitness.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import cc.the6.fitness.ConfigManager;
import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;
import cc.the6.fitness.module.User;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    @Test
    public void headerShowsTheServersNicknameAndAvatar() throws Exception {
        String mobile = TestEnv.newMobile();
        User user = TestEnv.signUp(mobile, "secret1");
        // what this device still holds from an earlier session
        user.setNickname("旧昵称");
        user.setAvatar("http://localhost:8090/img/old.png");
        ConfigManager.setUser(user);

        final MainActivity main = openMine().get();

        final TextView nickname = (TextView) mine(main).findViewById(R.id.nickname);
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The server's nickname is "教练" followed by the mobile from its eighth character
                // on.
                return nickname.getText().toString().equals("教练" + mobile.substring(7));
            }
        }));
        assertNotNull(((ImageView) mine(main).findViewById(R.id.avatar)).getDrawable());
        // The avatar becomes the server's empty value while the view still shows a drawable. The
        // refresh must keep the saved session code.
        assertEquals("", ConfigManager.getUser().getAvatar());
        assertEquals(user.getSessionCode(), ConfigManager.getUser().getSessionCode());
    }

    @Test
    public void invitationSharesTheDownloadedImageAndCopiesTheLink() throws Exception {
        TestEnv.signUp(TestEnv.newMobile(), "secret1");
        Application app = RuntimeEnvironment.getApplication();
        // Write permission is granted up front, so the invitation downloads without a permission
        // screen.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The folder is emptied first, so exactly one file afterwards means one download.
        File downloads = emptyDownloads();
        MainActivity main = openMine().get();

        mine(main).findViewById(R.id.invitation).performClick();
        Dialog sheet = waitForShareSheet(null);

        File[] images = downloads.listFiles();
        assertEquals(1, images.length);
        // The saved file must match, byte for byte, what the server returns for share.png.
        assertArrayEquals(get("http://localhost:8090/img/share.png"), Files.readAllBytes(images[0].toPath()));

        sheet.findViewById(R.id.share_copy_lly).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the title, "|详情：", then the about-page link.
        assertEquals("健身教练|详情：http://localhost:8090/page/about",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制到剪贴板", ShadowToast.getTextOfLatestToast());
        // Copy closes the sheet.
        assertFalse(sheet.isShowing());
    }

    @Test
    public void shareTargetsWithoutTheirAppsSaySoAndQqClosesTheSheet() throws Exception {
        TestEnv.signUp(TestEnv.newMobile(), "secret1");
        // Only read permission is granted here, and the sheet must still open.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = openMine().get();
        mine(main).findViewById(R.id.invitation).performClick();
        Dialog sheet = waitForShareSheet(null);

        sheet.findViewById(R.id.share_weixin_lly).performClick();
        assertEquals("未检测到微信客户端,请安装", ShadowToast.getTextOfLatestToast());
        sheet.findViewById(R.id.share_sina_lly).performClick();
        assertEquals("未检测到微博客户端,请安装", ShadowToast.getTextOfLatestToast());
        // WeChat and Weibo only report a missing app and keep the sheet open, while QQ closes it.
        assertTrue(sheet.isShowing());

        sheet.findViewById(R.id.share_qq_lly).performClick();
        assertEquals("未检测到QQ客户端,请安装", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());

        // a second invitation downloads and opens the sheet again
        ShadowToast.reset();
        mine(main).findViewById(R.id.invitation).performClick();
        // The old sheet is passed in, so the wait needs a new dialog.
        sheet = waitForShareSheet(sheet);
        sheet.findViewById(R.id.share_qzone_lly).performClick();
        assertEquals("未检测到QQ客户端,请安装", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());
    }

    @Test
    public void deniedStoragePermissionStopsTheInvitationWithANotice() throws Exception {
        TestEnv.signUp(TestEnv.newMobile(), "secret1");
        File downloads = emptyDownloads();
        final MainActivity main = openMine().get();
        mine(main).findViewById(R.id.invitation).performClick();
        // With no permission granted, the invitation starts PermissionActivity. peek leaves that
        // intent queued for getNextStartedActivity below.
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        }));
        Intent request = shadowOf(main).getNextStartedActivity();
        // The permission screen is built from that request, and both permissions are answered as
        // denied with request code 0.
        Activity ask = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        ask.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        assertEquals("部分功能需要文件读写权限", ShadowToast.getTextOfLatestToast());
        // The pause gives any download time to run; the folder must still be empty.
        TestEnv.settle(300);
        assertEquals(0, downloads.list().length);
    }

    /** Logged out from settings and back on the tab, "编辑" opens login, not a form with no user. */
    @Test
    public void editAfterLogoutOpensLogin() throws Exception {
        TestEnv.signUp(TestEnv.newMobile(), "secret1");
        ActivityController<MainActivity> controller = openMine();
        MainActivity main = controller.get();
        ConfigManager.logout(null);
        // Pause and resume stand in for coming back to the tab, so the fragment sees the logout on
        // resume.
        controller.pause().resume();
        // This drains every queued start so that only the edit click's start remains.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }

        mine(main).findViewById(R.id.right_txt).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** MainActivity with the mine tab chosen, as a signed-in trainer taps it. */
    static ActivityController<MainActivity> openMine() {
        // setup() takes MainActivity through create, start and resume before the mine radio button
        // is tapped.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.rb_tab_mine).performClick();
        assertEquals("mine", ((TabHost) main.get().findViewById(android.R.id.tabhost)).getCurrentTabTag());
        return main;
    }

    /** The folder the invitation image is downloaded to, emptied (it is fixed once per run). */
    private static File emptyDownloads() {
        // mkdirs ensures the folder exists, so listFiles below returns an array rather than null.
        File dir = new File(ConfigManager.IMG_PATH);
        dir.mkdirs();
        for (File f : dir.listFiles()) {
            f.delete();
        }
        return dir;
    }

    /** The mine tab's own view (MineFragment, hosted by activity_main as tab_mine). */
    static View mine(MainActivity main) {
        return main.getFragmentManager().findFragmentById(R.id.tab_mine).getView();
    }

    /** The share sheet that opens after the download, other than the one given. */
    private static Dialog waitForShareSheet(final Dialog old) throws Exception {
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The dialog must be new, showing, and have the copy entry, which marks it as the
                // share sheet.
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d != old && d.isShowing() && d.findViewById(R.id.share_copy_lly) != null;
            }
        }));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * This reads the whole response body at url into bytes through an 8192-byte buffer. The loop
     * ends when read returns -1, and the stream is closed even on failure.
     */
    static byte[] get(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
