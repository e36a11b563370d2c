/*
 * Checks the feedback screen against the local test server. Sent text is read back through a test
 * endpoint keyed by the user id, empty text is held back, and a refusal by the server leaves the
 * form in place. The refusal test swaps OkGo's static client, by reflection, for one whose
 * interceptor answers every request with a failure body. It puts the old client back in a finally
 * block, so later tests reach the real server again.
 */
package cc.the6.fitness.ui;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.lzy.okgo.OkGo;

import java.lang.reflect.Field;

import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;
import cc.the6.fitness.module.User;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        // The returned user's id keys the _test/feedback lookup at the end.
        User user = TestEnv.signUp(TestEnv.newMobile(), "secret1");
        MainActivity main = MineFragmentTest.openMine().get();
        MineFragmentTest.mine(main).findViewById(R.id.feedback).performClick();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        ((EditText) feedback.findViewById(R.id.content)).setText("希望能导出学员的课程记录");
        feedback.findViewById(R.id.right_txt).performClick();

        TestEnv.await(TrainerData.finished(feedback));
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // The test endpoint returns what was stored for this uid, decoded here as UTF-8, and it
        // must match the typed text.
        assertEquals("希望能导出学员的课程记录",
                new String(MineFragmentTest.get("http://localhost:8090/_test/feedback?uid=" + user.getId()), "UTF-8"));
    }

    @Test
    public void emptyFeedbackIsNotSent() throws Exception {
        User user = TestEnv.signUp(TestEnv.newMobile(), "secret1");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();

        // A tap with no content, and another after text is typed and then removed, must both be
        // ignored.
        feedback.findViewById(R.id.right_txt).performClick();
        ((EditText) feedback.findViewById(R.id.content)).setText("x");
        ((EditText) feedback.findViewById(R.id.content)).setText("");
        feedback.findViewById(R.id.right_txt).performClick();

        // Gives any request that might have been sent time to complete before the checks.
        TestEnv.settle(300);
        assertFalse(feedback.isFinishing());
        // No toast at all appears: empty content is refused silently.
        assertNull(ShadowToast.getTextOfLatestToast());
        // An empty answer from the endpoint means nothing was stored for this user.
        assertEquals(0, MineFragmentTest.get("http://localhost:8090/_test/feedback?uid=" + user.getId()).length);
    }

    /** The server turns the feedback down: its message shows and the text stays for another try. */
    @Test
    public void refusedFeedbackStaysOnScreen() throws Exception {
        TestEnv.signUp(TestEnv.newMobile(), "secret1");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.content)).setText("希望能导出学员的课程记录");

        // sClient is a private static field, so it is opened by reflection and set with a null
        // target.
        Field client = OkGo.class.getDeclaredField("sClient");
        client.setAccessible(true);
        OkHttpClient old = OkGo.getClient();
        // The interceptor never calls chain.proceed, so no request reaches the server. It returns
        // HTTP 200 with a JSON body whose code is 500 and status is 0, so the failure can only be
        // seen in the body.
        client.set(null, old.newBuilder().addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) {
                return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                        .body(ResponseBody.create(MediaType.parse("application/json"),
                                "{\"code\":\"500\",\"status\":\"0\",\"message\":\"提交失败，请稍后再试\",\"data\":null}"))
                        .build();
            }
        }).build());
        try {
            feedback.findViewById(R.id.right_txt).performClick();
            TestEnv.await(TrainerData.toast("提交失败，请稍后再试"));
        } finally {
            // Restores the original client even if the await fails, so other tests keep talking to
            // the test server.
            client.set(null, old);
        }
        assertFalse(feedback.isFinishing());
        // The typed text is still there for another try.
        assertEquals("希望能导出学员的课程记录", ((EditText) feedback.findViewById(R.id.content)).getText().toString());
    }
}
