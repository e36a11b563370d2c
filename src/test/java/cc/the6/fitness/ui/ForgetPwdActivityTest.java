/*
 * Tests the password reset reached from the login screen. open follows the forgot-password link,
 * fills in the mobile, requests a code and waits for the 验证码已发送 toast. The reset test reads the
 * code the server sent through TestEnv.smsCode. Results are judged by signing in with the old and
 * the new password through LoginActivityTest.signIn, which returns null on success and the error
 * text otherwise.
 */
package cc.the6.fitness.ui;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cc.the6.fitness.ConfigManager;
import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    /** Job 8: from LoginActivity, a code and a new password: the old one no longer signs in, the new one does. */
    @Test
    public void resetsPasswordByCode() throws Exception {
        String mobile = TestEnv.newMobile();
        TestEnv.signUp(mobile, "secret1");
        // Logs out, so the reset runs for a signed-out user, as it would when reached from login.
        ConfigManager.logout(null);
        final ForgetPwdActivity activity = open(mobile);
        ((EditText) activity.findViewById(R.id.auth_code)).setText(TestEnv.smsCode(mobile));
        ((EditText) activity.findViewById(R.id.pwd)).setText("secret2");
        activity.findViewById(R.id.save).performClick();
        TestEnv.await(TrainerData.finished(activity));
        // The old password now fails with 密码错误, while the new one signs in and gives null.
        assertEquals("登录失败：密码错误", LoginActivityTest.signIn(mobile, "secret1"));
        assertNull(LoginActivityTest.signIn(mobile, "secret2"));
    }

    /** A wrong code is refused with the server's message, and the password stays. */
    @Test
    public void wrongCodeIsRefused() throws Exception {
        String mobile = TestEnv.newMobile();
        TestEnv.signUp(mobile, "secret1");
        ConfigManager.logout(null);
        ForgetPwdActivity activity = open(mobile);
        ((EditText) activity.findViewById(R.id.auth_code)).setText("abcdef");
        ((EditText) activity.findViewById(R.id.pwd)).setText("secret2");
        // Counting toasts first lets newToast wait for a toast raised after the click, not an
        // earlier one such as 验证码已发送.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.save).performClick();
        TestEnv.await(TrainerData.newToast(toasts));
        assertEquals("绑定失败：验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // The original password still signs in, so the refused reset changed nothing.
        assertNull(LoginActivityTest.signIn(mobile, "secret1"));
    }

    /** Opens the screen from LoginActivity and has a code sent to the mobile. */
    private static ForgetPwdActivity open(String mobile) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forget_pwd).performClick();
        ForgetPwdActivity activity = Robolectric.buildActivity(ForgetPwdActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        ((EditText) activity.findViewById(R.id.mobile)).setText(mobile);
        // Same toast counting as above, so the wait only ends on the toast this click causes.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.get_auth_code).performClick();
        TestEnv.await(TrainerData.newToast(toasts));
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        return activity;
    }
}
