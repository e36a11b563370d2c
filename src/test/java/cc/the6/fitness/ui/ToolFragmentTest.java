/*
 * Checks the tool tab of MainActivity, shown by tapping its radio button as a signed-in user. Its
 * entries must open the movement categories, the diet list and the equipment categories. Intents
 * started while MainActivity was set up are drained first, so each read after a tap gets that
 * tap's own intent.
 */
package cc.the6.fitness.ui;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolFragmentTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    /** Job: the tool tab's entries open the movement library, the diet plans and the equipment. */
    @Test
    public void entriesOpenTheirScreens() throws Exception {
        // A signed-up user exists before MainActivity is built.
        TestEnv.signUp(TestEnv.newMobile(), "secret1");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_tab_tool).performClick();
        // isShown is true only if the tab and all its parents are visible, so the entries below
        // are on screen.
        assertTrue(main.findViewById(R.id.tab_tool).isShown());
        while (shadowOf(main).getNextStartedActivity() != null) {
            // only the taps below count
        }
        main.findViewById(R.id.movement_layout).performClick();
        assertEquals(MovementCategoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.eat_layout).performClick();
        assertEquals(EatListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.gadget_layout).performClick();
        assertEquals(GadgetCategoryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
