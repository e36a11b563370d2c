/*
 * Tests sign-up through RegActivity, reached from LoginActivity's link, against the test server.
 * register types the mobile and asks for a code, then waits for the toast that answers that
 * request. It reads the issued code through TestEnv.smsCode, types the code and password, taps
 * sign-up and returns the text of the next new toast. A successful sign-up finishes the screen and
 * leads back to LoginActivity, where the same credentials then sign in.
 */
package cc.the6.fitness.ui;

import android.content.Intent;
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    /** Job 7: from LoginActivity, code and password make the account, which then signs in. */
    @Test
    public void signsUpThenSignsIn() throws Exception {
        // A fresh mobile per test, so it has no account yet.
        String mobile = TestEnv.newMobile();
        RegActivity activity = open();
        assertEquals("注册成功,请登录", register(activity, mobile, "secret1"));
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // signIn gives null here, meaning no error message, and the stored user then carries the
        // new mobile.
        assertNull(LoginActivityTest.signIn(mobile, "secret1"));
        assertEquals(mobile, ConfigManager.getUser().getMobile());
    }

    /** A mobile that has an account is refused with the server's message. */
    @Test
    public void takenMobileIsRefused() throws Exception {
        String mobile = TestEnv.newMobile();
        TestEnv.signUp(mobile, "secret1");
        // The account now exists on the server; the local session is cleared before trying to
        // register that mobile again.
        ConfigManager.logout(null);
        RegActivity activity = open();
        assertEquals("注册失败：该手机号已注册", register(activity, mobile, "secret2"));
        // A refused sign-up keeps the screen open.
        assertFalse(activity.isFinishing());
    }

    private static RegActivity open() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.to_reg).performClick();
        // Tapping the link finishes LoginActivity; the intent it started is what builds
        // RegActivity.
        assertTrue(login.isFinishing());
        return Robolectric.buildActivity(RegActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** Asks for the code, types it and the password, and returns the message the sign-up shows. */
    private static String register(RegActivity activity, String mobile, String pwd) throws Exception {
        ((EditText) activity.findViewById(R.id.mobile)).setText(mobile);
        activity.findViewById(R.id.get_auth_code).performClick();
        // Waits for a toast beyond the count taken before the tap, which answers the code request,
        // before the code is read.
        TestEnv.await(TrainerData.newToast(ShadowToast.shownToastCount()));
        ((EditText) activity.findViewById(R.id.auth_code)).setText(TestEnv.smsCode(mobile));
        ((EditText) activity.findViewById(R.id.pwd)).setText(pwd);
        // Counting the toasts before the tap makes await wait for the sign-up's own toast, not the
        // code toast already shown.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.reg).performClick();
        TestEnv.await(TrainerData.newToast(toasts));
        return ShadowToast.getTextOfLatestToast();
    }
}
