/*
 * A walk through the movement library, building each next activity from the intent the previous
 * one started. Category grid → MovementListActivity for that category → MovementDetailActivity for
 * the first movement. The detail's fields load asynchronously, so the walk waits until the
 * essentials text is non-empty before checking every field.
 */
package cc.the6.fitness.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;

import static cc.the6.fitness.ui.TrainerData.row;
import static cc.the6.fitness.ui.TrainerData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MovementCategoryActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    /** Job: category grid → the category's movements → a movement's detail. */
    @Test
    public void browsesCategoryToMovementDetail() throws Exception {
        Activity activity = Robolectric.buildActivity(MovementCategoryActivity.class).setup().get();
        assertEquals("动作库", text(activity, R.id.title));
        // TrainerData.row returns the view at position 0 of the grid.
        View cell = row((AbsListView) activity.findViewById(R.id.grid_category), 0);
        assertEquals("胸部", text(cell, R.id.name));
        assertEquals("共3个动作", text(cell, R.id.count));
        cell.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        // The list's title is "动作列表-" plus the chosen category's name, carried by the intent.
        activity = Robolectric.buildActivity(MovementListActivity.class, next).setup().get();
        assertEquals("动作列表-胸部", text(activity, R.id.title));
        AbsListView list = (AbsListView) activity.findViewById(R.id.list);
        View movement = row(list, 0);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("俯卧撑", text(movement, R.id.name));
        movement.performClick();

        next = shadowOf(activity).getNextStartedActivity();
        final MovementDetailActivity detail = Robolectric.buildActivity(MovementDetailActivity.class, next).setup().get();
        // Non-empty essentials text is the sign that the detail has loaded; the other fields are
        // then checked at once.
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.vEssentialsContent.getText().length() > 0;
            }
        }));
        assertEquals("身体成一直线，胸部贴近地面后推起", detail.vEssentialsContent.getText().toString());
        assertEquals("锻炼胸大肌和肱三头肌", detail.vEffectContent.getText().toString());
        assertEquals("不要塌腰", detail.vAttentionContent.getText().toString());
        assertEquals("http://localhost:8090/video/m1.mp4", detail.vVideoPlayer.getCurrentUrl());
        assertEquals("俯卧撑", detail.vVideoPlayer.titleTextView.getText().toString());
        // Push-up has one front and one back muscle image, so each layout holds exactly one child.
        assertEquals(1, detail.vMuscleFrontLayout.getChildCount());
        assertEquals(1, detail.vMuscleBackLayout.getChildCount());
    }
}
