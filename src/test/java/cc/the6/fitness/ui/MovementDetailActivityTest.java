/*
 * Tests MovementDetailActivity opened directly through an intent with extra "id", without the list
 * screens. One test checks that a movement with no attention notes hides both that title and its
 * text, while its effect section and video stay. The other test waits for front and back muscle
 * images and checks they are laid out to fill their layouts. Loads are asynchronous, so each test
 * polls the views through TestEnv.waitFor.
 */
package cc.the6.fitness.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import cc.the6.fitness.TestEnv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MovementDetailActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    /** 跳箱 has no attention notes and only a platform video. */
    @Test
    public void hidesEmptySectionsAndPlaysPlatformVideo() throws Exception {
        // The intent names movement "16" directly.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovementDetailActivity.class).putExtra("id", "16");
        final MovementDetailActivity activity = Robolectric.buildActivity(MovementDetailActivity.class, intent).setup().get();
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.vEssentialsContent.getText().length() > 0;
            }
        }));
        assertEquals("http://localhost:8090/video/m16.mp4", activity.vVideoPlayer.getCurrentUrl());
        assertEquals(View.VISIBLE, activity.vEffectTitle.getVisibility());
        assertEquals("提高爆发力", activity.vEffectContent.getText().toString());
        // A section with no content hides both its title and its text, while the effect section
        // stays visible.
        assertEquals(View.GONE, activity.vAttentionTitle.getVisibility());
        assertEquals(View.GONE, activity.vAttentionContent.getVisibility());
    }

    /** 俯卧撑 has a front and a back muscle image: both fill their layout, to lie over the body outline. */
    @Test
    public void frontAndBackMusclesFillTheirLayouts() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovementDetailActivity.class).putExtra("id", "1");
        final MovementDetailActivity activity = Robolectric.buildActivity(MovementDetailActivity.class, intent).setup().get();
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The test waits until both layouts hold at least one child.
                return activity.vMuscleFrontLayout.getChildCount() > 0 && activity.vMuscleBackLayout.getChildCount() > 0;
            }
        }));
        for (RelativeLayout layout : new RelativeLayout[]{activity.vMuscleFrontLayout, activity.vMuscleBackLayout}) {
            // The last child is drawn on top, and both of its dimensions must be MATCH_PARENT so
            // it covers exactly the area of the outline beneath.
            ViewGroup.LayoutParams lp = layout.getChildAt(layout.getChildCount() - 1).getLayoutParams();
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, lp.width);
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, lp.height);
        }
    }
}
