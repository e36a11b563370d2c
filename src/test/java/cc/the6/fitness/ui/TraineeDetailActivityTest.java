/*
 * Robolectric tests of the trainee detail screen, run against the server through the TrainerData
 * helpers. setUp creates a trainer and one trainee with 20 lessons in total. It also adds a course
 * for yesterday and one for tomorrow, then starts and ends yesterday's course so that it counts as
 * held. open() builds the activity with the trainee's id and waits twice for the network and the
 * main thread. Each test then reads the list's header and history rows, presses buttons, and
 * checks the intents started and the toasts shown.
 */
package cc.the6.fitness.ui;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.joda.time.LocalDate;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TraineeDetailActivityTest {

    /**
     * The trainee's server id, passed as the "id" extra to the screen and expected back in the
     * intents the screen starts.
     */
    private String mID;
    /**
     * Both dates are LocalDate's default string form. They are used to create the courses and also
     * to match the texts the screen shows, so the two must agree.
     */
    private String mPast;
    private String mNext;

    /** A trainee of 20 courses with one course held yesterday and one scheduled tomorrow. */
    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        TrainerData.signUpWithConfig();
        // The total "20" is what the header later shows as the lesson total.
        mID = TrainerData.addTrainee("孙八", "1990-2-3", "20");
        mPast = new LocalDate().minusDays(1).toString();
        mNext = new LocalDate().plusDays(1).toString();
        TrainerData.addCourse(mID, mPast, "09:00-10:00");
        TrainerData.addCourse(mID, mNext, "18:00-19:00");
        // Courses come back newest first, so index 0 is tomorrow's course and index 1 is
        // yesterday's.
        String held = TrainerData.courses(mID).get(1).optString("course_id");
        // Status "3" starts the course and "1" ends it, so the course is started before it is
        // ended.
        TrainerData.setStatus(held, "3");
        TrainerData.setStatus(held, "1");
    }

    /** Header counts, tags and last class; the history; remind; add a course; the body records. */
    @Test
    public void showsTraineeAndCourses() throws Exception {
        TraineeDetailActivity detail = open();
        ListView vList = (ListView) detail.findViewById(R.id.list);
        // Child 0 of the list is the header. Each label and its number sit in one TextView,
        // separated by "\r\n".
        List<String> head = TrainerData.texts(vList.getChildAt(0));
        assertTrue(head.toString(), head.containsAll(Arrays.asList("孙八", mPast,
                "已上课\r\n1", "总课时\r\n20", "未排课\r\n19", "学生")));

        // Row 1 is tomorrow's course, the newest. It shows the tag and the movement that addCourse
        // always saves.
        List<String> next = TrainerData.texts(row(vList, 1));
        assertTrue(next.toString(), next.containsAll(Arrays.asList("01.", mNext + " 18:00-19:00", "深蹲", "燃脂")));
        View held = row(vList, 2);
        assertEquals(mPast + " 09:00-10:00", ((TextView) held.findViewById(R.id.time_title)).getText().toString());
        // Only the held course shows the finish flag; the scheduled one keeps it gone.
        assertEquals(View.VISIBLE, held.findViewById(R.id.finish_flag).getVisibility());
        assertEquals(View.GONE, row(vList, 1).findViewById(R.id.finish_flag).getVisibility());
        // Clicking the held row opens the course detail for that course's id.
        held.performClick();
        Intent course = shadowOf(detail).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
        assertEquals(TrainerData.courses(mID).get(1).optString("course_id"), course.getStringExtra("id"));

        // The bell asks for confirmation first. idle() then lets the reminder request finish and
        // its toast be posted.
        vList.getChildAt(0).findViewById(R.id.notice).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        TrainerData.idle();
        assertEquals("已提醒学员孙八", ShadowToast.getTextOfLatestToast());

        vList.getChildAt(0).findViewById(R.id.add_course).performClick();
        Intent add = shadowOf(detail).getNextStartedActivity();
        assertEquals(EditCourseActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(mID, add.getStringExtra("id"));
        // The add-course intent carries the trainee's id and yesterday's date, which is also the
        // date the header shows as the last class.
        assertEquals(mPast, add.getStringExtra("time"));

        // The title bar's right text leads to the trainee's body records.
        detail.findViewById(R.id.right_txt).performClick();
        Intent body = shadowOf(detail).getNextStartedActivity();
        assertEquals(BodyFilesListActivity.class.getName(), body.getComponent().getClassName());
        assertEquals(mID, body.getStringExtra("id"));
    }

    /**
     * The bell was shown, but the course was held meanwhile and the one left scheduled is past: the
     * server's refusal is shown, and the trainee needs no reminder any more.
     */
    @Test
    public void showsServerMessageWhenNothingToRemind() throws Exception {
        // A third course, three days back, leaves the trainee with one course still scheduled
        // (tomorrow's) and two in the past.
        TrainerData.addCourse(mID, new LocalDate().minusDays(3).toString(), "09:00-10:00");
        TraineeDetailActivity detail = open();
        // Index 0 is tomorrow's course, the newest. It is started only after the screen has
        // opened, so the bell is still shown.
        JSONObject pending = TrainerData.courses(mID).get(0);
        TrainerData.setStatus(pending.optString("course_id"), "3");
        ((ListView) detail.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.notice).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        TrainerData.idle();
        // The toast is the server's own refusal message.
        assertEquals("该学员没有待上的课程", ShadowToast.getTextOfLatestToast());
        // After the refusal, the trainee's record no longer asks for a reminder.
        assertEquals(0, TrainerData.trainee(mID).optInt("need_alert"));
    }

    /** The history row at that list position (the header is 0), as the list builds it. */
    private static View row(ListView vList, int position) {
        // A null convertView makes the adapter build a fresh row, so this works whether or not the
        // list has laid that position out.
        return vList.getAdapter().getView(position, null, vList);
    }

    /**
     * The extra "id" is the only input the screen needs.
     */
    private TraineeDetailActivity open() throws Exception {
        TraineeDetailActivity detail = Robolectric.buildActivity(TraineeDetailActivity.class,
                new Intent().putExtra("id", mID)).setup().get();
        // The first idle() lets the first requests finish. The second catches any request started
        // while their answers were being handled on the main thread.
        TrainerData.idle();
        TrainerData.idle();
        return detail;
    }
}
