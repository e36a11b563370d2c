/*
 * Robolectric tests of how the movement list screen pages through one category. The screen is
 * opened with a JSON "info" extra for category "2", and the list is scrolled to its end until the
 * adapter holds 11 rows. Each test then waits a little and checks both the row count and the
 * number of distinct names, so a page appended twice would show up. The static helpers are reused
 * by MsgMainFragmentTest. secondPageAnswered reads the private fields mCurPage and isLoading by
 * reflection, so any screen passed to it must declare both fields in its own class.
 */
package cc.the6.fitness.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;

import com.lzy.okgo.OkGo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MovementListActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    /** The leg category holds 11 movements: scrolling down appends page 2 once. */
    @Test
    public void pagesThroughCategory() throws Exception {
        // The extra is a JSON string, not separate extras. Category id "2" is the category the
        // test comment says holds 11 movements.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovementListActivity.class)
                .putExtra("info", new JSONObject().put("category_id", "2").put("name", "腿部").toString());
        MovementListActivity activity = Robolectric.buildActivity(MovementListActivity.class, intent).setup().get();
        AbsListView list = (AbsListView) activity.findViewById(R.id.list);
        assertTrue(scrollUntil(list, 11));
        // Waiting again after 11 was reached catches a late extra append, which would push the
        // count past 11.
        TestEnv.settle(500);
        assertEquals(11, list.getAdapter().getCount());
        // The number of distinct names must equal the row count, so no movement was listed twice.
        assertEquals(11, names(list).size());
    }

    /** A pull to refresh while page 2 is on its way starts over from page 1; paging then goes on. */
    @Test
    public void refreshWhileSecondPageLoadsStartsOver() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovementListActivity.class)
                .putExtra("info", new JSONObject().put("category_id", "2").put("name", "腿部").toString());
        MovementListActivity activity = Robolectric.buildActivity(MovementListActivity.class, intent).setup().get();
        AbsListView list = (AbsListView) activity.findViewById(R.id.list);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_container);
        assertTrue(scrollUntil(list, 11));
        // The first refresh starts from page 1. secondPageAnswered then drives the screen until
        // page 2 is requested and answered but not yet handled, and the second refresh lands in
        // exactly that window.
        TrainerData.refresh(swipe);
        secondPageAnswered(list, activity);
        TrainerData.refresh(swipe);
        assertTrue(scrollUntil(list, 11));
        TestEnv.settle(500);
        // If the stale page-2 answer were appended after the restart, the same names would repeat
        // and this set would be smaller than the list.
        assertEquals(11, names(list).size());
    }

    /**
     * Runs the main thread one task at a time, scrolling to the end, until the screen has shown page
     * 1 and asks for page 2; then waits until the server has answered it, the answer not yet handled.
     */
    static void secondPageAnswered(AbsListView list, Object screen) throws Exception {
        // getDeclaredField looks only at the exact runtime class, not its superclasses, and throws
        // NoSuchFieldException if a field is missing.
        Field page = screen.getClass().getDeclaredField("mCurPage");
        Field loading = screen.getClass().getDeclaredField("isLoading");
        page.setAccessible(true);
        loading.setAccessible(true);
        // The loop is bounded at 2000 passes. Each pass re-selects the last row so that reaching
        // the end asks for more, then runs exactly one main-looper task so the check happens
        // between steps. The 5 ms sleep lets network threads make progress.
        for (int i = 0; i < 2000 && !(page.getInt(screen) == 2 && loading.getBoolean(screen)); i++) {
            list.setSelection(list.getAdapter().getCount() - 1);
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(5);
        }
        // Fails the test if 2000 tasks ran without the screen reaching page 2 with a load in
        // flight.
        assertTrue(page.getInt(screen) == 2 && loading.getBoolean(screen));
        // Waits up to 200 × 50 ms, about 10 s, for OkGo's OkHttp dispatcher to have no running
        // calls. The main looper is not run here, so the screen does not yet handle the answer.
        for (int i = 0; i < 200 && OkGo.getClient().dispatcher().runningCallsCount() > 0; i++) {
            Thread.sleep(50);
        }
    }

    /** Scrolls to the end of the list, as a user looking for more does, until it holds n items. */
    static boolean scrollUntil(final AbsListView list, final int n) throws Exception {
        return TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is read on every poll because the list grows between polls.
                int count = list.getAdapter().getCount();
                // An empty list is not scrolled, which avoids selecting position -1.
                if (count > 0) {
                    list.setSelection(count - 1);
                }
                // Only an exact match counts, so a list that overshoots n never satisfies the
                // wait.
                return count == n;
            }
        });
    }

    /** The distinct names of the list's items. */
    static Set<String> names(AbsListView list) {
        // The HashSet collapses duplicates. optString gives "" for an item without a name, so
        // several nameless items count as one.
        Set<String> names = new HashSet<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((JSONObject) list.getAdapter().getItem(i)).optString("name"));
        }
        return names;
    }
}
