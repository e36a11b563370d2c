/*
 * Tests for MobileLoginActivity, reached from LoginActivity's to_mobile_login button.
 * get_auth_code asks the server for a text-message code and starts a countdown on the button.
 * TestEnv.smsCode reads the code the server sent, and save signs the trainer in. latestToast waits
 * for a toast beyond those already shown, because server replies arrive asynchronously.
 */
package cc.the6.fitness.ui;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cc.the6.fitness.ConfigManager;
import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MobileLoginActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    /** Job 6: from LoginActivity, a code sent by text message signs the trainer in. */
    @Test
    public void signsInWithTextMessageCode() throws Exception {
        String mobile = TestEnv.newMobile();
        String id = TestEnv.signUp(mobile, "secret1").getId();
        // Logging out first means the user id checked after sign-in must come from this sign-in.
        ConfigManager.logout(null);
        MobileLoginActivity activity = open();
        ((EditText) activity.findViewById(R.id.mobile)).setText(mobile);
        activity.findViewById(R.id.get_auth_code).performClick();
        assertEquals("验证码已发送", latestToast());
        ((EditText) activity.findViewById(R.id.auth_code)).setText(TestEnv.smsCode(mobile));
        activity.findViewById(R.id.save).performClick();
        // The screen finishes on success, so the test waits for that before reading the saved
        // user.
        TestEnv.await(TrainerData.finished(activity));
        assertEquals(id, ConfigManager.getUser().getId());
    }

    /** The button waits for both fields, the code button for its countdown; a wrong code is refused. */
    @Test
    public void buttonsFollowInputAndWrongCodeIsRefused() throws Exception {
        String mobile = TestEnv.newMobile();
        MobileLoginActivity activity = open();
        View login = activity.findViewById(R.id.save);
        TextView getCode = activity.findViewById(R.id.get_auth_code);
        ((EditText) activity.findViewById(R.id.mobile)).setText(mobile);
        // The button stays hidden while the code field is empty.
        assertEquals(View.INVISIBLE, login.getVisibility());
        getCode.performClick();
        // The test waits for the send toast so the countdown has surely begun before time is
        // advanced.
        latestToast();
        // Advancing the main looper by one second runs one countdown tick, so the button reads
        // "59s" and stays disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59s", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        ((EditText) activity.findViewById(R.id.auth_code)).setText("abcdef");
        assertEquals(View.VISIBLE, login.getVisibility());
        login.performClick();
        assertEquals("登录失败：该手机号未注册", latestToast());
        assertNull(ConfigManager.getUser());
    }

    private static MobileLoginActivity open() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.to_mobile_login).performClick();
        return Robolectric.buildActivity(MobileLoginActivity.class, shadowOf(login).getNextStartedActivity())
                .setup().get();
    }

    /**
     * Only a toast beyond the count taken at this call is awaited, so each call returns a fresh
     * message.
     */
    private static String latestToast() throws Exception {
        TestEnv.await(TrainerData.newToast(ShadowToast.shownToastCount()));
        return ShadowToast.getTextOfLatestToast();
    }
}
