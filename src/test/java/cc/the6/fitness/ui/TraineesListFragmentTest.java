/*
 * Robolectric tests of TraineesListFragment, hosted by host() in a plain Activity under
 * android.R.id.content. Trainees are added through TrainerData, and host() waits until the list
 * holds the expected rows. The tests cover the title, newest-first order, paging by 10, and a
 * refresh during page 2 that starts over from page 1. They also cover the row's bell with its
 * confirmation, add-course, opening the detail, and the new-trainee button.
 */
package cc.the6.fitness.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** No screen of the app hosts the fragment, so a plain activity does here. */
@RunWith(RobolectricTestRunner.class)
public class TraineesListFragmentTest {

    /**
     * Set by host() and used by every helper below, so host() must run before them.
     */
    private Activity mActivity;
    private ListView mList;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        TrainerData.signUpWithConfig();
    }

    /** Hosts the fragment and waits until its list holds that many rows. */
    private void host(final int rows) throws Exception {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // commitNow attaches the fragment at once, so its views can be found on the next line.
        mActivity.getFragmentManager().beginTransaction().add(android.R.id.content, new TraineesListFragment()).commitNow();
        mList = (ListView) mActivity.findViewById(R.id.list);
        TestEnv.await(TrainerData.rows(mList, rows));
    }

    private String rowName(int position) {
        // Builds a fresh row at that adapter position and reads its name text, whether or not the
        // list has laid it out.
        return ((TextView) mList.getAdapter().getView(position, null, mList).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void listsAndPagesTheTrainees() throws Exception {
        // Twelve trainees: 10 on page 1 and 2 on page 2.
        for (int i = 1; i <= 12; i++) {
            TrainerData.addTrainee("学员" + i, "1990-5-6", "20");
        }
        host(10);
        assertEquals("我的学员", ((TextView) mActivity.findViewById(R.id.title)).getText().toString());
        // Newest first: the last one added heads the list.
        assertEquals("学员12", rowName(0));

        // Showing the last row of page 1 triggers the load of page 2.
        mList.setSelection(9);
        TestEnv.await(TrainerData.rows(mList, 12));
        TestEnv.settle(300);
        // Scrolling to the end of page 2 must not add rows. settle gives any further request time
        // to answer, so the count of 12 can be checked.
        mList.setSelection(11);
        TestEnv.settle(500);
        assertEquals(12, mList.getAdapter().getCount());
        assertEquals("学员1", rowName(11));

        mList.getAdapter().getView(0, null, mList).performClick();
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(TraineeDetailActivity.class.getName(), next.getComponent().getClassName());
        // The row opens the detail for the id of the first trainee as the server lists them.
        assertEquals(TrainerData.trainees().get(0).optString("student_id"), next.getStringExtra("id"));

        // The title bar's right text leads to the new-trainee screen.
        mActivity.findViewById(R.id.right_txt).performClick();
        assertEquals(NewTraineeActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A pull to refresh while page 2 is still loading: page 1 is shown again, and paging goes on from it. */
    @Test
    public void refreshWhilePageTwoLoadsShowsPageOne() throws Exception {
        for (int i = 1; i <= 12; i++) {
            TrainerData.addTrainee("学员" + i, "1990-5-6", "20");
        }
        host(10);
        final TraineesListFragment fragment = (TraineesListFragment) mActivity.getFragmentManager().findFragmentById(android.R.id.content);
        mList.setSelection(9);
        // one task at a time, so that page 2's answer, which comes as a later task, is not handled yet
        for (int i = 0; i < 100 && !fragment.isLoading; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(fragment.isLoading);
        TrainerData.refresh((SwipeRefreshLayout) mActivity.findViewById(R.id.swipe_container));
        TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done when loading has stopped and page 1, newest first, is back at the top.
                return !fragment.isLoading && mList.getAdapter().getCount() >= 10 && "学员12".equals(rowName(0));
            }
        });
        mList.setSelection(9);
        TestEnv.await(TrainerData.rows(mList, 12));
        // settle lets any late page-2 answer arrive. The exact count then shows page 2 was not
        // added twice.
        TestEnv.settle(300);
        assertEquals(12, mList.getAdapter().getCount());
        assertEquals("学员1", rowName(11));
    }

    @Test
    public void rowRemindsTheTraineeAndAddsACourse() throws Exception {
        String traineeId = TrainerData.addTrainee("孙丽", "1990-5-6", "20");
        // A course tomorrow makes the row show the bell.
        TrainerData.addCourse(traineeId, new LocalDate().plusDays(1).toString(), "10:00-11:00");
        host(1);
        View row = mList.getAdapter().getView(0, null, mList);
        assertEquals(View.VISIBLE, row.findViewById(R.id.notice).getVisibility());

        row.findViewById(R.id.notice).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnOK).performClick();
        // The confirmation's OK sends the reminder, and its answer arrives asynchronously.
        TestEnv.await(TrainerData.toast("已提醒学员孙丽"));

        // The same row view, built above, also leads to adding a course for this trainee.
        row.findViewById(R.id.add_course).performClick();
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(EditCourseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(traineeId, next.getStringExtra("id"));
    }
}
