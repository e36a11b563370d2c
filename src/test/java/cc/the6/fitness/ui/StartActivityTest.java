/*
 * Tests the splash screen: the skip countdown, the init request that fills NormalManager's config
 * caches, and which screen opens next. The main looper's clock is advanced with idleFor to drive
 * the countdown, while network results are awaited with TestEnv.waitFor. The firstShow value in
 * the lcFile preferences chooses between the guide on a first run and MainActivity otherwise, and
 * the later tests set it to 1 beforehand.
 */
package cc.the6.fitness.ui;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;
import cc.the6.fitness.controller.NormalManager;
import cn.yohoutils.StorageUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    /** Job 1: the countdown runs out, init fills the config caches, and a first run opens the guide. */
    @Test
    public void countsDownLoadsConfigAndOpensGuideOnFirstRun() throws Exception {
        final StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        TextView time = activity.findViewById(R.id.time);
        // Fifteen 100 ms steps advance the clock by 1.5 s, at which point the label reads 2s.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals("跳过 2s", time.getText().toString());
        // Waits until both the countdown has finished the screen and the init response has been
        // stored, since either may come last.
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing() && NormalManager.instance().getBasicData() != null;
            }
        }));
        // By the time the screen finishes, the label has reached 0s.
        assertEquals("跳过 0s", time.getText().toString());
        assertEquals(GuideShowActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        NormalManager nm = NormalManager.instance();
        // Each cache must hold something after init.
        assertTrue(nm.getTraineeTarget().length() > 0);
        assertTrue(nm.getTraineeTag().length() > 0);
        assertTrue(nm.getCourseTag().length() > 0);
        assertTrue(nm.getStageType().length() > 0);
        assertTrue(nm.getCourseComment().length() > 0);
    }

    /** Job 2: the ad that init delivered shows; a tap opens, through MainActivity, the ad's screen. */
    @Test
    public void adTapOpensItsScreenThroughMain() throws Exception {
        // the guide was seen on an earlier run
        StorageUtil.saveIntDataBySharedPreferences(RuntimeEnvironment.getApplication(), "lcFile", "firstShow", 1);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        final ImageView image = start.findViewById(R.id.start_img);
        // The ad picture loads asynchronously, so the test waits for a drawable before tapping.
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() != null;
            }
        }));
        image.performClick();
        // The tap starts MainActivity, which in turn starts UrlActivity with the ad's id.
        MainActivity main = TrainerData.start(start, MainActivity.class);
        Intent ad = shadowOf(main).getNextStartedActivity();
        assertNotNull(ad);
        assertEquals(UrlActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("1", ad.getStringExtra("id"));
    }

    /** Back during the countdown: the splash closes and no screen opens after it. */
    @Test
    public void backDuringCountdownOpensNothing() throws Exception {
        StorageUtil.saveIntDataBySharedPreferences(RuntimeEnvironment.getApplication(), "lcFile", "firstShow", 1);
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity start = controller.get();
        // One second into the countdown, before it can run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        start.onBackPressed();
        // The screen is taken through to destroy and then three more seconds pass; no started
        // intent means the pending countdown opened nothing.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(start).getNextStartedActivity());
    }
}
