/*
 * Robolectric tests of NewBodyFileActivity, the form that adds a body measurement record for a
 * trainee. Setup signs up a trainer and adds a trainee, whose id is passed to the form. The first
 * test opens the form from BodyFilesListActivity, picks a date, types the three values, saves and
 * then reopens the list to read the saved row. The second test checks that a missing value or an
 * error from the server keeps the form open and stores nothing.
 */
package cc.the6.fitness.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.joda.time.DateTime;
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
public class NewBodyFileActivityTest {

    private String mTraineeId;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        TrainerData.signUpWithConfig();
        mTraineeId = TrainerData.addTrainee("赵敏", "1990-5-6", "20");
    }

    /** Types the values into the rows (体重, 身高, 体脂率), leaving a row empty for a null value. */
    private static void type(NewBodyFileActivity activity, String... values) {
        // The row count must equal the number of values, so the helper fails at once if the set of
        // measures changes.
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.type_layout);
        assertEquals(values.length, rows.getChildCount());
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                ((TextView) rows.getChildAt(i).findViewById(R.id.value)).setText(values[i]);
            }
        }
    }

    @Test
    public void savesDateAndOneValuePerMeasureThenIsListed() throws Exception {
        BodyFilesListActivity list = BodyFilesListActivityTest.openFromTraineeDetail(mTraineeId, 0);
        list.findViewById(R.id.add_new).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        NewBodyFileActivity activity = Robolectric.buildActivity(NewBodyFileActivity.class, next).setup().get();
        DateTime today = new DateTime();
        // The date starts as today, zero-padded (yyyy-MM-dd).
        assertEquals(today.toString("yyyy-MM-dd"), ((TextView) activity.findViewById(R.id.date)).getText().toString());
        ViewGroup rows = (ViewGroup) activity.findViewById(R.id.type_layout);
        assertEquals("身高", ((TextView) rows.getChildAt(1).findViewById(R.id.type_name)).getText().toString());
        assertEquals("cm", ((TextView) rows.getChildAt(1).findViewById(R.id.unit)).getText().toString());

        // Forty days back, so the saved record carries a date that differs from the default.
        DateTime day = today.minusDays(40);
        activity.findViewById(R.id.date).performClick();
        TrainerData.pickDate(day.toLocalDate());
        // After a pick the field shows month and day unpadded, so a 3rd of March shows as "-3-3".
        // The list row at the end shows the padded form.
        assertEquals(day.getYear() + "-" + day.getMonthOfYear() + "-" + day.getDayOfMonth(),
                ((TextView) activity.findViewById(R.id.date)).getText().toString());

        type(activity, "65.5", "170", "18");
        activity.findViewById(R.id.right_txt).performClick();
        // Blocks until the form finishes, then the toast confirms the save.
        TestEnv.await(TrainerData.finished(activity));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

        View row = ((ListView) BodyFilesListActivityTest.openFromTraineeDetail(mTraineeId, 1).findViewById(R.id.list)).getChildAt(0);
        assertEquals(day.toString("yyyy-MM-dd"), ((TextView) row.findViewById(R.id.time)).getText().toString());
        ViewGroup values = (ViewGroup) row.findViewById(R.id.basic_layout);
        // The saved values come back in the row order of the form: 体重, 身高, 体脂率.
        assertEquals("65.5", ((TextView) values.getChildAt(0).findViewById(R.id.value)).getText().toString());
        assertEquals("170", ((TextView) values.getChildAt(1).findViewById(R.id.value)).getText().toString());
        assertEquals("18", ((TextView) values.getChildAt(2).findViewById(R.id.value)).getText().toString());
    }

    @Test
    public void staysOpenOnAMissingValueOrTheServersError() throws Exception {
        NewBodyFileActivity activity = Robolectric.buildActivity(NewBodyFileActivity.class,
                new Intent().putExtra("id", mTraineeId)).setup().get();
        type(activity, "65", null, "18");
        activity.findViewById(R.id.right_txt).performClick();
        // The check runs before anything is sent and names the first empty row.
        assertEquals("请输入身高", ShadowToast.getTextOfLatestToast());
        // Lets pending tasks run, so a finish or a request would show in the next two checks.
        TestEnv.settle(300);
        assertFalse(activity.isFinishing());
        // The server holds no body file for the trainee, so nothing was sent.
        assertEquals(0, TrainerData.bodyFiles(mTraineeId).size());

        // Id "999999" must name no trainee, so the server's error "学员不存在" is shown as a toast and
        // the form must not finish.
        NewBodyFileActivity unknown = Robolectric.buildActivity(NewBodyFileActivity.class,
                new Intent().putExtra("id", "999999")).setup().get();
        type(unknown, "65", "170", "18");
        unknown.findViewById(R.id.right_txt).performClick();
        TestEnv.await(TrainerData.toast("学员不存在"));
        assertFalse(unknown.isFinishing());
    }
}
