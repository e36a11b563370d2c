/*
 * Follows the small-equipment grid into the movement list for one piece of equipment, then on to a
 * movement, with data from the local test server. Each started intent is built by hand into the
 * next activity. The last step checks only the id extra that the movement tap starts with.
 */
package cc.the6.fitness.ui;

import android.app.Activity;
import android.view.View;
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
public class GadgetCategoryActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    /** Job: the equipment grid → the movements that use one → a movement. */
    @Test
    public void listsMovementsOfEquipment() throws Exception {
        Activity activity = Robolectric.buildActivity(GadgetCategoryActivity.class).setup().get();
        assertEquals("小器材", text(activity, R.id.title));
        // Cell 0 is 哑铃, and its count 共2个动作 must match the two rows in the movement list it opens.
        View cell = row((AbsListView) activity.findViewById(R.id.grid_category), 0);
        assertEquals("哑铃", text(cell, R.id.name));
        assertEquals("共2个动作", text(cell, R.id.count));
        cell.performClick();

        activity = Robolectric.buildActivity(MovementListActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("动作列表-哑铃", text(activity, R.id.title));
        AbsListView list = (AbsListView) activity.findViewById(R.id.list);
        assertEquals("哑铃弓步蹲", text(row(list, 1), R.id.name));
        assertEquals(2, list.getAdapter().getCount());
        row(list, 1).performClick();
        // Tapping row 1, 哑铃弓步蹲, starts an intent whose id extra is the string "4".
        assertEquals("4", shadowOf(activity).getNextStartedActivity().getStringExtra("id"));
    }
}
