/*
 * Tests the password change screen for an account that setUp signs up, so the screen opens with a
 * signed-in user. save fills in the current password and the two new ones, taps save and returns
 * the text of the next new toast. The outcome is checked afterwards by signing in with
 * LoginActivityTest.signIn.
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
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ResetPwdActivityTest {
    /**
     * Mobile of the account that setUp creates; its password starts as secret1.
     */
    private String mMobile;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        mMobile = TestEnv.newMobile();
        TestEnv.signUp(mMobile, "secret1");
    }

    /** Job 9: old and new password change it: the new one signs in, the old one no longer does. */
    @Test
    public void changesPassword() throws Exception {
        ResetPwdActivity activity = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
        assertEquals("密码修改成功", save(activity, "secret1", "secret2", "secret2"));
        assertTrue(activity.isFinishing());
        // Signed out so that the following sign-ins start without a session.
        ConfigManager.logout(null);
        // The old password now gets the server's wrong-password message, while the new one signs
        // in (null).
        assertEquals("登录失败：密码错误", LoginActivityTest.signIn(mMobile, "secret1"));
        assertNull(LoginActivityTest.signIn(mMobile, "secret2"));
    }

    /** Two different new passwords send nothing; a wrong old password is refused with the server's message. */
    @Test
    public void refusesMismatchAndWrongOldPassword() throws Exception {
        ResetPwdActivity activity = Robolectric.buildActivity(ResetPwdActivity.class).setup().get();
        // Mismatched new passwords are refused with a toast and nothing is sent, so secret1
        // remains the old password.
        assertEquals("两次密码不一致,请重新输入", save(activity, "secret1", "secret2", "secret3"));
        // A wrong old password with matching new ones is refused with the server's message;
        // neither refusal finishes the screen.
        assertEquals("原密码错误", save(activity, "secret9", "secret2", "secret2"));
        assertFalse(activity.isFinishing());
    }

    /** Types the three passwords, taps save and returns the message shown. */
    private static String save(ResetPwdActivity activity, String cur, String new1, String new2) throws Exception {
        ((EditText) activity.findViewById(R.id.cur_pwd)).setText(cur);
        ((EditText) activity.findViewById(R.id.new_pwd01)).setText(new1);
        ((EditText) activity.findViewById(R.id.new_pwd02)).setText(new2);
        // The toast count is taken before the tap so that await waits for this save's toast, not
        // an earlier one.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(R.id.save).performClick();
        TestEnv.await(TrainerData.newToast(toasts));
        return ShadowToast.getTextOfLatestToast();
    }
}
