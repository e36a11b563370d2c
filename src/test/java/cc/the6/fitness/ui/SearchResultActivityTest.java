/*
 * Checks keyword highlighting in SearchResultActivity's list, opened directly with a keyword
 * extra. Each row's name text is read back and its ForegroundColorSpans are counted. A match in
 * the name carries exactly one span, at the match's offset. A movement matched only by other
 * fields shows its name with no span.
 */
package cc.the6.fitness.ui;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;

import static cc.the6.fitness.ui.TrainerData.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    /** "蹲" is in the name of 深蹲 (marked) and only in the key points of 弹力带侧走 (shown plain). */
    @Test
    public void marksKeywordInNamesOnly() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class).putExtra("keyword", "蹲");
        SearchResultActivity activity = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        AbsListView list = (AbsListView) activity.findViewById(R.id.list);
        // Rows 0 and 2 are the two matching movements this test knows about.
        CharSequence squat = ((TextView) row(list, 0).findViewById(R.id.name)).getText();
        assertEquals("深蹲", squat.toString());
        ForegroundColorSpan[] marks = ((Spanned) squat).getSpans(0, squat.length(), ForegroundColorSpan.class);
        assertEquals(1, marks.length);
        // 蹲 is the second character of 深蹲, so the single span starts at offset 1.
        assertEquals(1, ((Spanned) squat).getSpanStart(marks[0]));

        CharSequence walk = ((TextView) row(list, 2).findViewById(R.id.name)).getText();
        assertEquals("弹力带侧走", walk.toString());
        // The name may be a plain String or a Spanned; either way it must carry no colour span.
        assertFalse(walk instanceof Spanned && ((Spanned) walk).getSpans(0, walk.length(), ForegroundColorSpan.class).length > 0);
    }
}
