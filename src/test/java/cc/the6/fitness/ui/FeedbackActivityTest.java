package cc.the6.fitness.ui;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;
import cc.the6.fitness.module.User;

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
        User user = TestEnv.signUp(TestEnv.newMobile(), "secret1");
        MainActivity main = MineFragmentTest.openMine().get();
        MineFragmentTest.mine(main).findViewById(R.id.feedback).performClick();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        ((EditText) feedback.findViewById(R.id.content)).setText("希望能导出学员的课程记录");
        feedback.findViewById(R.id.right_txt).performClick();

        TestEnv.await(TrainerData.finished(feedback));
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        assertEquals("希望能导出学员的课程记录",
                new String(MineFragmentTest.get("http://localhost:8090/_test/feedback?uid=" + user.getId()), "UTF-8"));
    }

    @Test
    public void emptyFeedbackIsNotSent() throws Exception {
        User user = TestEnv.signUp(TestEnv.newMobile(), "secret1");
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();

        feedback.findViewById(R.id.right_txt).performClick();
        ((EditText) feedback.findViewById(R.id.content)).setText("x");
        ((EditText) feedback.findViewById(R.id.content)).setText("");
        feedback.findViewById(R.id.right_txt).performClick();

        TestEnv.settle(300);
        assertFalse(feedback.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, MineFragmentTest.get("http://localhost:8090/_test/feedback?uid=" + user.getId()).length);
    }
}
