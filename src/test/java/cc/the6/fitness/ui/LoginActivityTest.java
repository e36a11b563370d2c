/*
 * Tests for LoginActivity with mobile and password. Accounts are made through TestEnv.signUp and
 * then logged out, so the sign-in starts from a signed-out state. signIn drives the screen as a
 * user would and reduces the outcome to null on success or the toast text on failure. That lets
 * the same helper check the screen's own input checks, the server's refusal, and the push-binding
 * side effect.
 */
package cc.the6.fitness.ui;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cc.the6.fitness.ConfigManager;
import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;
import cc.the6.fitness.module.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    /** Job 5: mobile and password sign in, the user is saved and the push client id bound to them. */
    @Test
    public void signsInWithMobileAndPassword() throws Exception {
        final String mobile = TestEnv.newMobile();
        User user = TestEnv.signUp(mobile, "secret1");
        // This drops the user that signUp saved, so the checks after sign-in prove that sign-in
        // itself saved the user.
        ConfigManager.logout(null);
        // the client id that the push service handed out (ECPIntentService.onReceiveClientId)
        String clientId = "cid" + mobile;
        // The client id is set before signing in because the binding checked below must use
        // exactly this id.
        ConfigManager.mClientid = clientId;
        assertNull(signIn(mobile, "secret1"));
        assertEquals(mobile, ConfigManager.getUser().getMobile());
        assertEquals(user.getId(), ConfigManager.getUser().getId());
        // Binding happens asynchronously, so waitFor polls until TestEnv.pushBound reports it.
        assertTrue(TestEnv.waitFor(TestEnv.pushBound(clientId, user.getId())));
    }

    /** The screen's own checks send nothing; a wrong password is refused with the server's message. */
    @Test
    public void refusesEmptyShortAndWrongInput() throws Exception {
        String mobile = TestEnv.newMobile();
        TestEnv.signUp(mobile, "secret1");
        ConfigManager.logout(null);
        // The checks run in order: empty mobile, then empty password, then a password under 6
        // characters ("12345" has 5). Only the last call reaches the server.
        assertEquals("请输入手机号", signIn("", "secret1"));
        assertEquals("请输入密码", signIn(mobile, ""));
        assertEquals("请输入至少6位数密码", signIn(mobile, "12345"));
        assertEquals("登录失败：密码错误", signIn(mobile, "secret2"));
        assertNull(ConfigManager.getUser());
    }

    /**
     * Signs in on LoginActivity as the user does: null once the screen has closed signed in, else
     * the message it showed.
     */
    static String signIn(String mobile, String pwd) throws Exception {
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Toasts are counted before the click because the count keeps growing across calls in one
        // test; only a toast beyond this count means failure.
        final int toasts = ShadowToast.shownToastCount();
        ((EditText) activity.findViewById(R.id.mobile)).setText(mobile);
        ((EditText) activity.findViewById(R.id.pwd)).setText(pwd);
        activity.findViewById(R.id.login).performClick();
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing() || ShadowToast.shownToastCount() > toasts;
            }
        }));
        // A finishing activity means the screen closed after a successful sign-in, so the helper
        // returns null. Otherwise it returns the latest toast.
        return activity.isFinishing() ? null : ShadowToast.getTextOfLatestToast();
    }
}
