/*
 * Tests the course detail screen. It covers editing a course that has not started and the start
 * and end class flow. It checks that the labels follow the course status and that an unknown
 * course shows the server's error. It also checks that the detail shows a saved edit when the user
 * comes back and that a second edit starts from it. open builds the detail for a course id and
 * waits for either its title or a toast, and CourseCommentActivityTest reuses it.
 */
package cc.the6.fitness.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.joda.time.LocalDate;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;
import cc.the6.fitness.widget.wheel.WheelView;

import static cc.the6.fitness.ui.TrainerData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseDetailActivityTest {

    /**
     * Trainee created in setUp for whom each test adds its courses.
     */
    private String mTraineeId;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        TrainerData.signUpWithConfig();
        mTraineeId = TrainerData.addTrainee("王小明", "1990-5-6", "20");
    }

    /** Opens the detail as the calendar and the trainee's course list do, and waits for it to load. */
    static CourseDetailActivity open(String courseId) throws Exception {
        Intent intent = new Intent().putExtra("id", courseId);
        // Clearing earlier toasts keeps an old toast from ending the wait before this detail has
        // loaded.
        ShadowToast.reset();
        final CourseDetailActivity activity = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().get();
        // Its result is not asserted, so an unknown course, which only toasts, still returns the
        // activity.
        TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((TextView) activity.findViewById(R.id.title)).length() > 0 || ShadowToast.getLatestToast() != null;
            }
        });
        return activity;
    }

    @Test
    public void editsCourseThatHasNotStarted() throws Exception {
        LocalDate day = new LocalDate().plusDays(2);
        String courseId = TrainerData.addCourse(mTraineeId, day.toString(), "09:30-11:30");
        CourseDetailActivity detail = open(courseId);
        // The title is the trainee's name followed by "(1)".
        assertEquals("王小明(1)", text(detail, R.id.title));
        assertEquals("编辑", text(detail, R.id.right_txt));

        detail.findViewById(R.id.right_txt).performClick();
        EditCourseActivity edit = TrainerData.start(detail, EditCourseActivity.class);
        assertEquals(day.toString("yyyy-MM-dd"), text(edit, R.id.date));
        // The added tag joins the existing "燃脂", and the two are saved as "燃脂,核心力量".
        TrainerData.tag(edit, R.id.course_tag, "核心力量").performClick();
        // only the end changes: its picker opens on the course's own end, and the start stays
        edit.findViewById(R.id.end_time).performClick();
        Dialog times = ShadowDialog.getLatestDialog();
        assertEquals(10, ((WheelView) times.findViewById(R.id.leftPickerStart)).getCurrentItem());
        assertEquals(1, ((WheelView) times.findViewById(R.id.rightPickerEnd)).getCurrentItem());
        // The end is set to 10:00 while the start stays 09:30, so the saved date ends in
        // "09:30-10:00".
        EditCourseActivityTest.pickTime(10, 0);
        assertEquals("09:30", text(edit, R.id.start_time));
        edit.findViewById(R.id.save).performClick();
        TestEnv.await(TrainerData.finished(edit));

        JSONObject course = TrainerData.course(courseId);
        assertEquals("燃脂,核心力量", course.optString("target"));
        assertEquals(day.toString("yyyy-MM-dd") + " 09:30-10:00", course.optString("date"));
        // The remark and the movement were not edited, so they are kept as addCourse stored them.
        assertEquals("加强核心", course.optString("remark"));
        assertEquals("深蹲", course.optJSONArray("actionlist").optJSONObject(0).optJSONArray("items").optJSONObject(0).optString("name"));
    }

    @Test
    public void startsAndEndsClassThenOpensComment() throws Exception {
        String courseId = TrainerData.addCourse(mTraineeId, new LocalDate().toString(), "10:00-11:00");
        CourseDetailActivity detail = open(courseId);
        assertEquals("点击开始训练", text(detail, R.id.start));

        // The first tap on today's course starts it (status 3), and the second ends it (status 1)
        // and opens the comment screen with the course id.
        detail.findViewById(R.id.start).performClick();
        TestEnv.await(TrainerData.toast("开始上课"));
        assertEquals("点击结束训练", text(detail, R.id.start));
        assertEquals(3, TrainerData.course(courseId).optInt("course_status"));

        detail.findViewById(R.id.start).performClick();
        TestEnv.await(TrainerData.toast("课程结束，去评价"));
        assertEquals(1, TrainerData.course(courseId).optInt("course_status"));
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(CourseCommentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(courseId, next.getStringExtra("id"));
    }

    @Test
    public void labelsFollowTheCourseStatus() throws Exception {
        String courseId = TrainerData.addCourse(mTraineeId, new LocalDate().toString(), "10:00-11:00");
        // The status is set before opening, so the labels come from the loaded status; a started
        // course also hides the 编辑 button.
        TrainerData.setStatus(courseId, "3");
        CourseDetailActivity detail = open(courseId);
        assertEquals("点击结束课程", text(detail, R.id.start));
        assertEquals(View.GONE, detail.findViewById(R.id.right_txt).getVisibility());

        // After the status becomes 1, reopening shows the comment label, and tapping it opens
        // CourseCommentActivity.
        TrainerData.setStatus(courseId, "1");
        detail = open(courseId);
        assertEquals("课程结束，去评价", text(detail, R.id.start));
        detail.findViewById(R.id.start).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(CourseCommentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(courseId, next.getStringExtra("id"));
    }

    @Test
    public void showsTheServersErrorForAnUnknownCourse() throws Exception {
        CourseDetailActivity detail = open("999999");
        assertEquals("课程不存在", ShadowToast.getTextOfLatestToast());
        // A failed load leaves the title empty.
        assertEquals("", text(detail, R.id.title));
    }

    /** A detail that did not load: 编辑 opens nothing. */
    @Test
    public void editWithoutTheDetailOpensNothing() throws Exception {
        CourseDetailActivity detail = open("999999");
        detail.findViewById(R.id.right_txt).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    /** Back from an edit the detail shows the saved course, and a second edit starts from it. */
    @Test
    public void secondEditStartsFromTheSavedCourse() throws Exception {
        LocalDate day = new LocalDate().plusDays(2);
        String courseId = TrainerData.addCourse(mTraineeId, day.toString(), "09:30-11:30");
        // The controller is kept so the detail can be paused, stopped and restarted, as it is when
        // the edit screen covers it.
        ActivityController<CourseDetailActivity> controller = Robolectric.buildActivity(CourseDetailActivity.class,
                new Intent().putExtra("id", courseId)).setup();
        final CourseDetailActivity detail = controller.get();
        TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(detail, R.id.title).length() > 0;
            }
        });
        detail.findViewById(R.id.right_txt).performClick();
        // The detail moves to the background only after its edit button has started the edit
        // screen.
        controller.pause().stop();
        EditCourseActivity edit = TrainerData.start(detail, EditCourseActivity.class);
        edit.findViewById(R.id.end_time).performClick();
        EditCourseActivityTest.pickTime(10, 0);
        edit.findViewById(R.id.save).performClick();
        TestEnv.await(TrainerData.finished(edit));

        // Bringing the detail back reloads it, and the wait polls its time text until it shows the
        // saved range.
        controller.restart().resume();
        final String saved = day.toString("yyyy-MM-dd") + " 09:30-10:00";
        TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return saved.equals(text(detail, R.id.time));
            }
        });
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.movement_layout)).getChildCount());
        detail.findViewById(R.id.right_txt).performClick();
        edit = TrainerData.start(detail, EditCourseActivity.class);
        // The second edit opens on the saved end of 10:00, not the original 11:30.
        assertEquals("10:00", text(edit, R.id.end_time));
    }
}
