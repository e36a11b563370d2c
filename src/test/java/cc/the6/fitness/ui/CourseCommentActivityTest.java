/*
 * Tests the course comment screen, opened from the detail of a course that has ended. It checks
 * that a tag plus typed text is saved and then shown on the detail. It also checks that an empty
 * comment is refused locally, and that the server's error is shown for an unknown course. setUp
 * creates a course for today and sets its status to 3 and then 1, the same steps the detail's
 * start button takes (see CourseDetailActivityTest).
 */
package cc.the6.fitness.ui;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseCommentActivityTest {

    private String mCourseId;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        TrainerData.signUpWithConfig();
        mCourseId = TrainerData.addCourse(TrainerData.addTrainee("李华", "1990-5-6", "20"), new LocalDate().toString(),
                "10:00-11:00");
        // Status 3 and then 1 leaves the course ended, so the detail's start button leads to the
        // comment screen.
        TrainerData.setStatus(mCourseId, "3");
        TrainerData.setStatus(mCourseId, "1");
    }

    /** Opens the comment screen from the finished course's detail, as its button does. */
    private CourseCommentActivity openFromDetail() throws Exception {
        CourseDetailActivity detail = CourseDetailActivityTest.open(mCourseId);
        detail.findViewById(R.id.start).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        return Robolectric.buildActivity(CourseCommentActivity.class, next).setup().get();
    }

    @Test
    public void commentsWithTagAndTextThenDetailShowsCommented() throws Exception {
        CourseCommentActivity comment = openFromDetail();
        ViewGroup tags = (ViewGroup) comment.findViewById(R.id.tag_layout);
        // Three tags are offered, and the one at index 1 is "积极认真".
        assertEquals(3, tags.getChildCount());
        assertEquals("积极认真", ((TextView) tags.getChildAt(1)).getText().toString());
        tags.getChildAt(1).performClick();
        ((TextView) comment.findViewById(R.id.content)).setText("深蹲很标准");
        comment.findViewById(R.id.right_txt).performClick();
        TestEnv.await(TrainerData.finished(comment));
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());

        assertEquals("已评价，点击修改", TrainerData.text(CourseDetailActivityTest.open(mCourseId), R.id.start));
        // The saved evaluatedesc joins the tag and the text with a single space.
        assertEquals("积极认真 深蹲很标准", TrainerData.courses(
                TrainerData.course(mCourseId).optString("student_id")).get(0).optString("evaluatedesc"));
    }

    @Test
    public void refusesAnEmptyCommentAndShowsTheServersError() throws Exception {
        CourseCommentActivity comment = openFromDetail();
        // With no tag and no text the toast comes at once; the wait then shows the screen stays
        // open and can_comment is still 1.
        comment.findViewById(R.id.right_txt).performClick();
        assertEquals("请填写或选择相关课程评价", ShadowToast.getTextOfLatestToast());
        TestEnv.settle(300);
        assertFalse(comment.isFinishing());
        assertEquals(1, TrainerData.course(mCourseId).optInt("can_comment"));

        Intent other = new Intent().putExtra("id", "999999");
        // The "id" extra names no existing course, and text is typed so the local check passes and
        // the request reaches the server.
        CourseCommentActivity unknown = Robolectric.buildActivity(CourseCommentActivity.class, other).setup().get();
        ((TextView) unknown.findViewById(R.id.content)).setText("不错");
        unknown.findViewById(R.id.right_txt).performClick();
        TestEnv.await(TrainerData.toast("课程不存在"));
        assertFalse(unknown.isFinishing());
    }
}
