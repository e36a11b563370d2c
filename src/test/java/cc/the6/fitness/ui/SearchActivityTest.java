/*
 * Tests the search screen: hot keywords from the cached init config, the history of past keywords,
 * and the refusal of an empty search. A keyword is searched by starting SearchResultActivity with
 * that keyword. The tests pause and resume the ActivityController before reading the history, and
 * only after that does the history show new searches. TrainerData's row and text helpers read list
 * rows and text views.
 */
package cc.the6.fitness.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;

import static cc.the6.fitness.ui.TrainerData.row;
import static cc.the6.fitness.ui.TrainerData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    /** Job: the category screen's search bar → a hot keyword → its movements → a movement; the keyword joins the history. */
    @Test
    public void searchesHotKeywordFromCategoryScreen() throws Exception {
        // the start screen caches common/init, hot keywords included
        TestEnv.loadConfig();
        Activity category = Robolectric.buildActivity(MovementCategoryActivity.class).setup().get();
        category.findViewById(R.id.search_layout).performClick();
        ActivityController<SearchActivity> controller =
                Robolectric.buildActivity(SearchActivity.class, shadowOf(category).getNextStartedActivity()).setup();
        SearchActivity search = controller.get();
        // No search has been made yet, so the history heading is hidden.
        assertEquals(View.GONE, search.findViewById(R.id.history_title).getVisibility());
        ViewGroup hot = (ViewGroup) search.findViewById(R.id.hot_layout);
        // Three hot keywords come from the loaded config, with 深蹲 first.
        assertEquals(3, hot.getChildCount());
        assertEquals("深蹲", ((TextView) hot.getChildAt(0)).getText().toString());
        hot.getChildAt(0).performClick();

        Intent next = shadowOf(search).getNextStartedActivity();
        Activity result = Robolectric.buildActivity(SearchResultActivity.class, next).setup().get();
        // The result title quotes the keyword.
        assertEquals("搜索 \"深蹲\"", text(result, R.id.title));
        View first = row((AbsListView) result.findViewById(R.id.list), 0);
        assertEquals("深蹲", text(first, R.id.name));
        first.performClick();
        // The movement row opens its detail with the movement's id as a string extra.
        assertEquals("3", shadowOf(result).getNextStartedActivity().getStringExtra("id"));

        // Pausing and resuming makes the history show the keyword just searched.
        controller.pause().resume();
        assertEquals(View.VISIBLE, search.findViewById(R.id.history_title).getVisibility());
        assertEquals("深蹲", text(((ViewGroup) search.findViewById(R.id.history_layout)).getChildAt(0), R.id.keyword));
    }

    /** The history holds the ten newest keywords, newest first, each once; × removes one, a tap searches again. */
    @Test
    public void historyKeepsTenNewestOnce() throws Exception {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity search = controller.get();
        EditText edit = (EditText) search.findViewById(R.id.edit_keywords);
        // Eleven distinct searches overflow the ten-entry history, which drops 动作1, the oldest,
        // leaving 动作11 down to 动作2.
        for (int i = 1; i <= 11; i++) {
            edit.setText("动作" + i);
            search.findViewById(R.id.search).performClick();
        }
        // Searching 动作5 again moves it to the front instead of adding a second entry, giving 动作5,
        // 动作11…动作6, 动作4, 动作3, 动作2.
        edit.setText("动作5");
        search.findViewById(R.id.search).performClick();
        controller.pause().resume();

        ViewGroup history = (ViewGroup) search.findViewById(R.id.history_layout);
        String[] expected = {"动作5", "动作11", "动作10", "动作9", "动作8", "动作7", "动作6", "动作4", "动作3", "动作2"};
        assertEquals(expected.length, history.getChildCount());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], text(history.getChildAt(i), R.id.keyword));
        }

        // × on the first entry removes 动作5 at once, without a resume, leaving nine entries with
        // 动作11 on top.
        history.getChildAt(0).findViewById(R.id.del).performClick();
        assertEquals(9, history.getChildCount());
        assertEquals("动作11", text(history.getChildAt(0), R.id.keyword));

        // Drains the intents from the twelve searches so the next read sees only the tap below.
        while (shadowOf(search).getNextStartedActivity() != null) {
            // drop the searches made above
        }
        // After the removal, index 1 is 动作10, and tapping it searches again with that keyword.
        history.getChildAt(1).performClick();
        assertEquals("动作10", shadowOf(search).getNextStartedActivity().getStringExtra("keyword"));
    }

    @Test
    public void emptyKeywordIsRefused() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // Tapping search with the field empty shows a toast and starts nothing.
        search.findViewById(R.id.search).performClick();
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());
    }
}
