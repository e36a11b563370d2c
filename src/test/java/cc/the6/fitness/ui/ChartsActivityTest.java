/*
 * Tests the weight chart reached from a trainee's body record list. The chart has to plot only
 * that trainee's weights, oldest first, and have no data at all when there are no records. setUp
 * creates the trainer and the trainee whose id the records and the chart use.
 */
package cc.the6.fitness.ui;

import android.content.Intent;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSet;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChartsActivityTest {

    private String mTraineeId;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        TrainerData.signUpWithConfig();
        mTraineeId = TrainerData.addTrainee("陈晨", "1990-5-6", "20");
    }

    @Test
    public void drawsTheTraineesWeightsOldestFirst() throws Exception {
        DateTime today = new DateTime();
        TrainerData.addBodyFile(mTraineeId, today, "68.5");
        TrainerData.addBodyFile(mTraineeId, today.minusDays(60), "72");
        // Another trainee's 90 is added on the same day; it must not appear among the two points.
        TrainerData.addBodyFile(TrainerData.addTrainee("别人", "1990-5-6", "20"), today, "90");

        BodyFilesListActivity list = BodyFilesListActivityTest.openFromTraineeDetail(mTraineeId, 2);
        // The list's right_icon starts the chart, and its intent is replayed to build
        // ChartsActivity.
        list.findViewById(R.id.right_icon).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        ChartsActivity charts = Robolectric.buildActivity(ChartsActivity.class, next).setup().get();
        final LineChart chart = (LineChart) charts.findViewById(R.id.chart_detail);
        // The chart's data is set asynchronously and stays null until then.
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chart.getData() != null;
            }
        }));
        LineDataSet weights = chart.getData().getDataSetByIndex(0);
        assertEquals(2, weights.getEntryCount());
        // The records were added newest first, yet entry 0 is the 72 from 60 days ago, so entries
        // run from oldest to newest.
        assertEquals(72f, weights.getEntryForIndex(0).getY(), 0.001f);
        assertEquals(68.5f, weights.getEntryForIndex(1).getY(), 0.001f);
    }

    @Test
    public void leavesTheChartEmptyWithoutRecords() throws Exception {
        ChartsActivity charts = Robolectric.buildActivity(ChartsActivity.class,
                new Intent().putExtra("id", mTraineeId)).setup().get();
        // The wait gives the load time to finish; afterwards the data is still null rather than an
        // empty data set.
        TestEnv.settle(500);
        assertNull(((LineChart) charts.findViewById(R.id.chart_detail)).getData());
    }
}
