package cc.the6.fitness.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** No screen of the app hosts the fragment, so a plain activity does here. */
@RunWith(RobolectricTestRunner.class)
public class TraineesListFragmentTest {

    private Activity mActivity;
    private ListView mList;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        TestEnv.signUp(TestEnv.newMobile(), "secret1");
        TraineeRecords.loadConfig();
    }

    /** Hosts the fragment and waits until its list holds that many rows. */
    private void host(final int rows) throws Exception {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mActivity.getFragmentManager().beginTransaction().add(android.R.id.content, new TraineesListFragment()).commitNow();
        mList = (ListView) mActivity.findViewById(R.id.list);
        waitForRows(rows);
    }

    private void waitForRows(final int rows) throws Exception {
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mList.getAdapter().getCount() == rows;
            }
        }));
    }

    private String rowName(int position) {
        return ((TextView) mList.getAdapter().getView(position, null, mList).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void listsAndPagesTheTrainees() throws Exception {
        for (int i = 1; i <= 12; i++) {
            TraineeRecords.addTrainee("学员" + i);
        }
        host(10);
        assertEquals("我的学员", ((TextView) mActivity.findViewById(R.id.title)).getText().toString());
        assertEquals("学员12", rowName(0));

        mList.setSelection(9);
        waitForRows(12);
        TestEnv.settle(300);
        mList.setSelection(11);
        TestEnv.settle(500);
        assertEquals(12, mList.getAdapter().getCount());
        assertEquals("学员1", rowName(11));

        mList.getAdapter().getView(0, null, mList).performClick();
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(TraineeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(TraineeRecords.trainees(1).get(0).optString("student_id"), next.getStringExtra("id"));

        mActivity.findViewById(R.id.right_txt).performClick();
        assertEquals(NewTraineeActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rowRemindsTheTraineeAndAddsACourse() throws Exception {
        String traineeId = TraineeRecords.addTrainee("孙丽");
        TraineeRecords.addCourse(traineeId, new DateTime().plusDays(1), "燃脂");
        host(1);
        View row = mList.getAdapter().getView(0, null, mList);
        assertEquals(View.VISIBLE, row.findViewById(R.id.notice).getVisibility());

        row.findViewById(R.id.notice).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnOK).performClick();
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已提醒学员孙丽".equals(ShadowToast.getTextOfLatestToast());
            }
        }));

        row.findViewById(R.id.add_course).performClick();
        Intent next = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(EditCourseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(traineeId, next.getStringExtra("id"));
    }
}
