/*
 * Drives the diet-plan list under Robolectric with data from the local test server, and checks
 * that tapping a plan opens its web page. The intent the list starts is built by hand into a
 * UrlActivity, whose WebView shadow reports the last URL it loaded.
 */
package cc.the6.fitness.ui;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;

import static cc.the6.fitness.ui.TrainerData.row;
import static cc.the6.fitness.ui.TrainerData.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EatListActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before the test so that it starts from a fresh TestEnv state.
        TestEnv.reset();
    }

    /** Job: the diet plans → a plan's page. */
    @Test
    public void opensDietPlanPage() throws Exception {
        Activity activity = Robolectric.buildActivity(EatListActivity.class).setup().get();
        assertEquals("饮食计划", text(activity, R.id.title));
        AbsListView list = (AbsListView) activity.findViewById(R.id.list);
        // Row 1 is the second of the three plans, and its click starts the intent that the next
        // steps replay.
        View plan = row(list, 1);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("增肌餐", text(plan, R.id.name));
        assertEquals("充足碳水和蛋白质", text(plan, R.id.desc));
        plan.performClick();

        // Robolectric does not launch started activities itself, so the intent captured by the
        // list's shadow is built into UrlActivity here.
        activity = Robolectric.buildActivity(UrlActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("http://localhost:8090/page/diet2", shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
