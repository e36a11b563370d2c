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

import java.util.concurrent.Callable;

import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BodyFilesListActivityTest {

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
        trainee.findViewById(R.id.right_txt).performClick();
        Intent next = shadowOf(trainee).getNextStartedActivity();
        final BodyFilesListActivity activity = Robolectric.buildActivity(BodyFilesListActivity.class, next).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.list);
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
            TrainerData.addBodyFile(mTraineeId, today.minusDays(i), "" + (70 + i));
        }
        BodyFilesListActivity activity = openFromTraineeDetail(mTraineeId, 12);
        ListView list = (ListView) activity.findViewById(R.id.list);
        TestEnv.settle(300);
        assertEquals(12, list.getAdapter().getCount());
        assertEquals(3, activity.mCurPage);

        View row = list.getChildAt(0);
        assertEquals(today.toString("yyyy-MM-dd"), ((TextView) row.findViewById(R.id.time)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.date_layout).getVisibility());
        row.performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.date_layout).getVisibility());
        ViewGroup basic = (ViewGroup) row.findViewById(R.id.basic_layout);
        assertEquals(3, basic.getChildCount());
        assertEquals("体重", ((TextView) basic.getChildAt(0).findViewById(R.id.type_name)).getText().toString());
        assertEquals("70", ((TextView) basic.getChildAt(0).findViewById(R.id.value)).getText().toString());
        row.performClick();
        assertEquals(View.GONE, row.findViewById(R.id.date_layout).getVisibility());
    }
}
