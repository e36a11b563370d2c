/*
 * Robolectric tests of the first-run guide. StartActivity's skip button (R.id.time) should open
 * GuideShowActivity only on the very first start and MainActivity on every later start. Inside the
 * guide, a five-page ViewPager shows the to_main button only on its last page, and a left swipe
 * leaves the guide only from that page. Each test starts from TestEnv.reset(), and the first test
 * relies on that reset to make its first StartActivity a genuine first start.
 */
package cc.the6.fitness.ui;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideShowActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    /** Job 1: a skipped first start shows the guide; its last page leads to MainActivity, and later starts go there. */
    @Test
    public void guideOnFirstStartOnlyThenMain() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.time).performClick();
        // A first start must skip into the guide; TrainerData.start yields the activity it opened,
        // typed as GuideShowActivity.
        GuideShowActivity guide = TrainerData.start(start, GuideShowActivity.class);
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        View toMain = guide.findViewById(R.id.to_main);
        // There are five pages indexed 0 to 4, so setCurrentItem(4) below selects the last one.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(View.GONE, toMain.getVisibility());
        pager.setCurrentItem(4);
        assertEquals(View.VISIBLE, toMain.getVisibility());
        toMain.performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // This second StartActivity runs in the same test and sees the state the first run left,
        // so the guide must not come back.
        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        again.findViewById(R.id.time).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    /** A slow swipe to the left leaves the guide from its last page only. */
    @Test
    public void swipeLeavesFromLastPageOnly() throws Exception {
        // Built directly, the guide opens on page 0, where a swipe must start nothing.
        GuideShowActivity guide = Robolectric.buildActivity(GuideShowActivity.class).setup().get();
        swipeLeft(guide);
        assertNull(shadowOf(guide).getNextStartedActivity());
        ((ViewPager) guide.findViewById(R.id.guide_viewpager)).setCurrentItem(4);
        swipeLeft(guide);
        assertEquals(MainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A press at x=300 and a release at x=100 on the same row 300 ms later, with no move events
     * between them, is a 200-pixel drag to the left. It goes to the activity's dispatchTouchEvent
     * rather than to the pager, so the activity's own touch handling sees it.
     */
    private static void swipeLeft(GuideShowActivity guide) {
        long t = SystemClock.uptimeMillis();
        guide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 400, 0));
        guide.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 400, 0));
    }
}
