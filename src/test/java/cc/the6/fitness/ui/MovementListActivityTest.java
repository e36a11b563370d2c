package cc.the6.fitness.ui;

import android.content.Intent;
import android.widget.AbsListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    /** The leg category holds 11 movements: scrolling down appends page 2 once. */
    @Test
    public void pagesThroughCategory() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovementListActivity.class)
                .putExtra("info", new JSONObject().put("category_id", "2").put("name", "腿部").toString());
        MovementListActivity activity = Robolectric.buildActivity(MovementListActivity.class, intent).setup().get();
        AbsListView list = (AbsListView) activity.findViewById(R.id.list);
        assertTrue(scrollUntil(list, 11));
        TestEnv.settle(500);
        assertEquals(11, list.getAdapter().getCount());
        assertEquals(11, names(list).size());
    }

    /** Scrolls to the end of the list, as a user looking for more does, until it holds n items. */
    static boolean scrollUntil(final AbsListView list, final int n) throws Exception {
        return TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int count = list.getAdapter().getCount();
                if (count > 0) {
                    list.setSelection(count - 1);
                }
                return count == n;
            }
        });
    }

    /** The distinct names of the list's items. */
    static Set<String> names(AbsListView list) {
        Set<String> names = new HashSet<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((JSONObject) list.getAdapter().getItem(i)).optString("name"));
        }
        return names;
    }
}
