/*
 * Tests for the home tab, the tab_index fragment inside MainActivity. Courses are seeded through
 * TrainerData before MainActivity is built. The test then checks the selected day's course rows,
 * the "•" marks on calendar cells that have courses, the "年月" month label and its date picker, the
 * to_today button, and a row click that opens CourseDetailActivity. TrainerData.idle() follows
 * each action so that asynchronous loads have finished before anything is asserted.
 */
package cc.the6.fitness.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;

import static cc.the6.fitness.ui.TrainerData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IndexFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    /** Today's courses and the month's marks; another day; "今天"; the month label's picker; a row opening the course. */
    @Test
    public void showsDayCoursesAndMonthMarks() throws Exception {
        TrainerData.signUpWithConfig();
        String id = TrainerData.addTrainee("周九", "1990-1-1", "10");
        LocalDate today = new LocalDate();
        // This picks another day in the same month: day 1, or day 2 when today is the 1st. For
        // example, today the 17th gives the 1st.
        LocalDate other = today.withDayOfMonth(today.getDayOfMonth() == 1 ? 2 : 1);
        TrainerData.addCourse(id, today.toString(), "10:00-11:00");
        TrainerData.addCourse(id, other.toString(), "14:00-15:00");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View index = main.getFragmentManager().findFragmentById(R.id.tab_index).getView();
        RecyclerView vList = (RecyclerView) index.findViewById(R.id.recyclerView);
        TrainerData.idle();
        assertEquals(month(today), text(index, R.id.tv_date));
        // A row reads time, trainee name, then the course's ordinal among that trainee's courses
        // by date. If the other day is earlier (the 1st against today the 17th), today's course is
        // "2".
        assertEquals(java.util.Arrays.asList("10:00-11:00", "周九", other.isBefore(today) ? "2" : "1"), rows(vList));
        assertTrue(marked(index, today));
        assertTrue(marked(index, other));
        // The unmarked probe day is the 15th, or the 16th when today is the 15th. It can never
        // equal the other day, which is the 1st or 2nd.
        assertFalse(marked(index, today.withDayOfMonth(today.getDayOfMonth() == 15 ? 16 : 15)));

        // Calendar cells are tagged with LocalDate.toString(), the ISO yyyy-MM-dd form, so a cell
        // can be found by its date.
        index.findViewWithTag(other.toString()).performClick();
        TrainerData.idle();
        assertEquals(java.util.Arrays.asList("14:00-15:00", "周九", other.isBefore(today) ? "1" : "2"), rows(vList));

        index.findViewById(R.id.to_today).performClick();
        TrainerData.idle();
        assertEquals("10:00-11:00", rows(vList).get(0));
        vList.getChildAt(0).performClick();
        Intent course = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
        // The started CourseDetailActivity must carry extra "id" equal to the course_id of the
        // first course TrainerData.courses returns for this trainee.
        assertEquals(TrainerData.courses(id).get(0).optString("course_id"), course.getStringExtra("id"));

        // Two months ahead there are no courses, so the list must be empty. The presence of that
        // month's cell tag shows the calendar followed the picker.
        LocalDate later = today.plusMonths(2);
        index.findViewById(R.id.tv_date).performClick();
        TrainerData.pickDate(later);
        TrainerData.idle();
        assertEquals(month(later), text(index, R.id.tv_date));
        assertTrue(rows(vList).isEmpty());
        assertTrue(index.findViewWithTag(later.toString()) != null);
    }

    /** Signed out, the home tab lists and marks nothing, and "+" asks to sign in. */
    @Test
    public void showsNothingSignedOut() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View index = main.getFragmentManager().findFragmentById(R.id.tab_index).getView();
        TrainerData.idle();
        assertTrue(rows((RecyclerView) index.findViewById(R.id.recyclerView)).isEmpty());
        // Signed out, no calendar text may contain a "•" mark.
        assertFalse(TrainerData.texts(index.findViewById(R.id.ncalendarrrr)).toString().contains("•"));
        index.findViewById(R.id.add).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * The month is not zero-padded, so March gives "3月", not "03月".
     */
    private static String month(LocalDate day) {
        return day.getYear() + "年" + day.getMonthOfYear() + "月";
    }

    /**
     * This throws if no cell carries the day's tag. A day counts as marked when its cell text
     * contains "•".
     */
    private static boolean marked(View index, LocalDate day) {
        return ((TextView) index.findViewWithTag(day.toString())).getText().toString().contains("•");
    }

    /** The texts of the shown course rows. */
    private static List<String> rows(RecyclerView vList) {
        return TrainerData.texts(vList);
    }
}
