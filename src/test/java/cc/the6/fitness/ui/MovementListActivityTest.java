package cc.the6.fitness.ui;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;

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

@RunWith(RobolectricTestRunner.class)
public class MovementListActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    /** The leg category holds 11 movements: page 2 is appended once, and a pull to refresh starts over. */
    @Test
    public void pagesThroughCategoryAndRefreshes() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovementListActivity.class)
                .putExtra("info", new JSONObject().put("category_id", "2").put("name", "腿部").toString());
        MovementListActivity activity = Robolectric.buildActivity(MovementListActivity.class, intent).setup().get();
        final AbsListView list = (AbsListView) activity.findViewById(R.id.list);
        assertTrue(TestEnv.waitFor(count(list, 11)));
        TestEnv.settle(500);
        assertEquals(11, names(list).size());

        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_container);
        pull(swipe);
        TestEnv.settle(1500);
        assertEquals(11, list.getAdapter().getCount());
        assertEquals(11, names(list).size());
    }

    static Callable<Boolean> count(final AbsListView list, final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == n;
            }
        };
    }

    /** The distinct names of the list's items. */
    static Set<String> names(AbsListView list) {
        Set<String> names = new HashSet<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((JSONObject) list.getAdapter().getItem(i)).optString("name"));
        }
        return names;
    }

    /** Lets go of a pull to refresh: the layout calls the listener the screen set on it. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }
}
