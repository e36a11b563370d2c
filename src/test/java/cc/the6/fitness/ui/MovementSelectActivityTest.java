/*
 * Robolectric tests of MovementSelectActivity, a picker with three tabs in a ViewPager under a
 * sliding tab strip. Each tab's fragment is found by the tag "android:switcher:<pager
 * id>:<position>", the tag the pager's adapter gives the fragments it adds. page() and
 * waitForList() both build on that lookup. The tests wait for each list to load, tap rows of the
 * category menu, toggle movements with their add button, and check the count label and that
 * submitting closes the screen. The last test reads the fragment's isLoading field directly.
 */
package cc.the6.fitness.ui;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: the tabbed movement picker (nothing in the app opens it, so it is started directly). */
@RunWith(RobolectricTestRunner.class)
public class MovementSelectActivityTest {
    private MovementSelectActivity mActivity;
    private ViewPager vPager;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        // setup() runs the activity through create, start, resume and visible, so the pager has
        // added its fragments before any test looks them up.
        mActivity = Robolectric.buildActivity(MovementSelectActivity.class).setup().get();
        vPager = (ViewPager) mActivity.findViewById(R.id.movement_viewpager);
    }

    /** The page of a tab, as the pager's adapter added it. */
    private View page(int tab) {
        // Throws NullPointerException if no fragment of that tab has been added yet.
        return mActivity.getFragmentManager().findFragmentByTag("android:switcher:" + vPager.getId() + ":" + tab).getView();
    }

    /** Waits until the list shows the given first movement, and answers its adapter. */
    private ListAdapter waitForList(View page, int listId, final String first) throws Exception {
        final ListView list = (ListView) page.findViewById(listId);
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListAdapter a = list.getAdapter();
                // The wait matches the first item's name, not just a non-empty list, so a list
                // still showing another category's movements is not taken for the expected one.
                return a.getCount() > 0 && first.equals(((JSONObject) a.getItem(0)).optString("name"));
            }
        }));
        // Reads the adapter again after the wait, so the caller gets the adapter that matched.
        return list.getAdapter();
    }

    @Test
    public void threeTabsListMovementsAndSubmitCloses() throws Exception {
        assertEquals("选择动作", ((TextView) mActivity.findViewById(R.id.title)).getText().toString());
        // Child 0 of the sliding tab layout is the strip, which holds one view per tab in tab
        // order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) mActivity.findViewById(R.id.movement_sliding_tab)).getChildAt(0);
        String[] titles = {"全部", "我的", "收藏"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], ((TextView) strip.getChildAt(i).findViewById(R.id.sliding_title)).getText().toString());
            // the movements of the first category (胸部), 俯卧撑 first
            waitForList(page(i), R.id.m_list_content, "俯卧撑");
        }
        // Tapping the strip's third view must switch the pager to position 2.
        strip.getChildAt(2).performClick();
        assertEquals(2, vPager.getCurrentItem());
        page(2).findViewById(R.id.m_list_submit).performClick();
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void categoryTapReplacesTheListAndPlusMinusCount() throws Exception {
        View page = page(0);
        waitForList(page, R.id.m_list_content, "俯卧撑");
        ListView menu = (ListView) page.findViewById(R.id.m_list_menu);
        // Builds a fresh row view for menu position 1 from the adapter and clicks it. This relies
        // on a click listener set on the row by the adapter, not on the list's item-click
        // listener.
        menu.getAdapter().getView(1, null, menu).performClick();
        ListAdapter movements = waitForList(page, R.id.m_list_content, "深蹲");
        for (int i = 0; i < movements.getCount(); i++) {
            // Every movement in the replaced list must belong to category "2".
            assertEquals("2", ((JSONObject) movements.getItem(i)).optString("category_id"));
        }

        TextView vCount = (TextView) page.findViewById(R.id.m_list_num);
        ListView list = (ListView) page.findViewById(R.id.m_list_content);
        // added: the count changes when the picture has flown into the cart
        movements.getView(0, null, list).findViewById(R.id.add).performClick();
        // Adding waits 800 ms for the picture to fly into the cart before the count changes, while
        // removing at the next step is checked with no wait.
        TestEnv.settle(800);
        assertEquals("1", vCount.getText().toString());
        // removed: at once
        movements.getView(0, null, list).findViewById(R.id.add).performClick();
        assertEquals("0", vCount.getText().toString());
    }

    /**
     * A movement chosen; a second category tapped before the first one's movements came shows its
     * own; back in the first, the movement shows chosen and a tap takes it out.
     */
    @Test
    public void categoryTappedWhileLoadingAndChosenMovementAfterSwitchingBack() throws Exception {
        View page = page(0);
        final AllMovementListFragment fragment = (AllMovementListFragment) mActivity.getFragmentManager()
                .findFragmentByTag("android:switcher:" + vPager.getId() + ":0");
        ListAdapter movements = waitForList(page, R.id.m_list_content, "俯卧撑");
        ListView list = (ListView) page.findViewById(R.id.m_list_content);
        TextView vCount = (TextView) page.findViewById(R.id.m_list_num);
        movements.getView(0, null, list).findViewById(R.id.add).performClick();
        TestEnv.settle(800);
        assertEquals("1", vCount.getText().toString());

        ListView menu = (ListView) page.findViewById(R.id.m_list_menu);
        // Category 1 and then category 2 are tapped back to back, so the second tap comes while
        // category 1's movements may still be loading.
        menu.getAdapter().getView(1, null, menu).performClick();
        menu.getAdapter().getView(2, null, menu).performClick();
        waitForList(page, R.id.m_list_content, "平板支撑");
        // Waiting until the fragment is no longer loading lets any late answer for category 1
        // arrive. The next check then proves the list still shows category 2.
        TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !fragment.isLoading;
            }
        });
        assertEquals("平板支撑", ((JSONObject) list.getAdapter().getItem(0)).optString("name"));

        menu.getAdapter().getView(0, null, menu).performClick();
        movements = waitForList(page, R.id.m_list_content, "俯卧撑");
        ImageView vAdd = (ImageView) movements.getView(0, null, list).findViewById(R.id.add);
        // After switching back, the add button of the chosen movement must show the number_jian
        // picture, and one tap removes it, bringing the count to "0".
        assertEquals(R.mipmap.number_jian, shadowOf(vAdd.getDrawable()).getCreatedFromResId());
        vAdd.performClick();
        assertEquals("0", vCount.getText().toString());
    }
}
