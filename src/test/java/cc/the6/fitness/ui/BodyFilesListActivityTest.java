/*
 * Tests for a trainee's body record list, which pages 10 records at a time, newest first. It is
 * reached from the trainee detail, and its rows expand and collapse. The tests also check that a
 * recycled row shows only its own record, and that a pull to refresh during a page load leaves
 * each page listed once. setUp creates a trainer and one trainee whose id every record is added
 * to. openFromTraineeDetail follows the same path a user would, and ChartsActivityTest reuses it.
 */
package cc.the6.fitness.ui;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BodyFilesListActivityTest {

    /**
     * Id of the trainee created in setUp; the records and the list both belong to it.
     */
    private String mTraineeId;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        TrainerData.signUpWithConfig();
        mTraineeId = TrainerData.addTrainee("张伟", "1990-5-6", "20");
    }

    /** Opens the body records from the trainee detail's "身体档案", and waits until the list holds that many rows. */
    static BodyFilesListActivity openFromTraineeDetail(String traineeId, final int rows) throws Exception {
        TraineeDetailActivity trainee = Robolectric.buildActivity(TraineeDetailActivity.class,
                new Intent().putExtra("id", traineeId)).setup().get();
        // The detail's right_txt starts the list. Its intent is replayed to build the list, so the
        // list gets exactly what the detail passes.
        trainee.findViewById(R.id.right_txt).performClick();
        Intent next = shadowOf(trainee).getNextStartedActivity();
        final BodyFilesListActivity activity = Robolectric.buildActivity(BodyFilesListActivity.class, next).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.list);
        // waitFor's result is asserted, so a timeout fails here. Requiring isLoading to be false
        // means no further page is still on its way.
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == rows && !activity.isLoading;
            }
        }));
        return activity;
    }

    @Test
    public void pagesRowsThatOpenAndClose() throws Exception {
        DateTime today = new DateTime();
        for (int i = 0; i < 12; i++) {
            // Day i weighs 70 + i, so today's record is 70, yesterday's is 71 and the oldest is
            // 81.
            TrainerData.addBodyFile(mTraineeId, today.minusDays(i), "" + (70 + i));
        }
        BodyFilesListActivity activity = openFromTraineeDetail(mTraineeId, 12);
        ListView list = (ListView) activity.findViewById(R.id.list);
        // Settling lets any scroll-triggered request finish, so the counts below describe the
        // final state and not a passing one.
        TestEnv.settle(300);
        assertEquals(12, list.getAdapter().getCount());
        assertEquals(3, activity.mCurPage);

        View row = list.getChildAt(0);
        assertEquals(today.toString("yyyy-MM-dd"), ((TextView) row.findViewById(R.id.time)).getText().toString());
        // Rows start collapsed, and each click toggles date_layout between VISIBLE and GONE.
        assertEquals(View.GONE, row.findViewById(R.id.date_layout).getVisibility());
        row.performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.date_layout).getVisibility());
        ViewGroup basic = (ViewGroup) row.findViewById(R.id.basic_layout);
        assertEquals(3, basic.getChildCount());
        assertEquals("体重", ((TextView) basic.getChildAt(0).findViewById(R.id.type_name)).getText().toString());
        assertEquals("70", ((TextView) basic.getChildAt(0).findViewById(R.id.value)).getText().toString());
        row.performClick();
        assertEquals(View.GONE, row.findViewById(R.id.date_layout).getVisibility());

        // the row recycled for the next record shows that record's values alone
        list.getAdapter().getView(1, row, list);
        // Still three children, not six: the reused row's basic_layout is refilled rather than
        // appended to, and it now shows yesterday's 71.
        assertEquals(3, basic.getChildCount());
        assertEquals("71", ((TextView) basic.getChildAt(0).findViewById(R.id.value)).getText().toString());
    }

    /** A pull to refresh while page 2 is still loading: the list holds page 1, then page 2 once. */
    @Test
    public void refreshWhilePageTwoLoadsShowsPageOne() throws Exception {
        DateTime today = new DateTime();
        for (int i = 0; i < 12; i++) {
            TrainerData.addBodyFile(mTraineeId, today.minusDays(i), "" + (70 + i));
        }
        // created only: the list is laid out here by hand, so page 2 is asked for when the test says
        final BodyFilesListActivity activity = Robolectric.buildActivity(BodyFilesListActivity.class,
                new Intent().putExtra("id", mTraineeId)).create().get();
        final ListView list = (ListView) activity.findViewById(R.id.list);
        // Even when the activity is only created, the first page is fetched, giving 10 rows.
        TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 10 && !activity.isLoading;
            }
        });
        // Laying the list out shows its scroll listener the last row, which starts the request for
        // page 2; the assertion proves it is in flight.
        layout(list);
        assertTrue(activity.isLoading);
        // The refresh comes while page 2 is pending, so the list must settle back to page 1's 10
        // rows and not take in the stale answer as well.
        TrainerData.refresh((SwipeRefreshLayout) activity.findViewById(R.id.swipe_container));
        TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 10 && !activity.isLoading;
            }
        });
        layout(list);
        // Exactly 12 rows, running from today down to 11 days ago, shows that page 2 was appended
        // once and in order.
        TestEnv.await(TrainerData.rows(list, 12));
        assertEquals(today.toString("yyyy-MM-dd"), ((JSONObject) list.getAdapter().getItem(0)).optString("date"));
        assertEquals(today.minusDays(11).toString("yyyy-MM-dd"), ((JSONObject) list.getAdapter().getItem(11)).optString("date"));
    }

    /** Lays the list out at once, which tells its scroll listener where it stands. */
    private static void layout(ListView list) {
        // The fixed 480 by 800 size makes the layout independent of any screen configuration.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }
}
