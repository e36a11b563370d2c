/*
 * Robolectric tests drive the movement picker through its category menu, movement rows, cart
 * badge, cart dialog and submit button. setUp builds a fresh picker for each test and waits until
 * the first category's three movements are listed, so every test starts from those rows. Loading
 * and the badge update finish asynchronously, so the tests poll conditions through TestEnv.await
 * instead of checking at once. The small helpers at the end tap or read the row views by position,
 * which only works for rows that are currently laid out as children of the list.
 */
package cc.the6.fitness.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import cc.the6.fitness.ECPApplication;
import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AllMovementSelectActivityTest {

    private AllMovementSelectActivity mPicker;
    /**
     * The movement list; tests reach its rows through getChildAt, so a row must be laid out before
     * it can be tapped or read.
     */
    private ListView vMovements;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        // The account exists before the activity is built, because building it with setup() is
        // what starts the first category's load.
        TrainerData.signUpWithConfig();
        mPicker = Robolectric.buildActivity(AllMovementSelectActivity.class).setup().get();
        vMovements = (ListView) mPicker.findViewById(R.id.m_list_content);
        // Waiting for exactly three rows lets the tests index rows 0 to 2 directly.
        TestEnv.await(TrainerData.rows(vMovements, 3));
    }

    /** Plus and minus on the rows, the cart's remove and clear, and "确定" handing back what is chosen. */
    @Test
    public void choosesMovementsThroughTheCart() throws Exception {
        assertEquals(3, ((ListView) mPicker.findViewById(R.id.m_list_menu)).getAdapter().getCount());
        plus(0);
        plus(1);
        awaitCount("2");
        // Once chosen, a row's add button shows the minus icon and the same button then takes the
        // movement out again.
        assertEquals(R.mipmap.number_jian, icon(0));
        // A second tap on row 0 removes it, so the badge goes from 2 to 1 and the icon goes back
        // to plus.
        plus(0);
        awaitCount("1");
        assertEquals(R.mipmap.number_jia, icon(0));

        Dialog cart = openCart();
        // Only row 1 is left chosen, so the cart lists it alone under its name.
        assertEquals("共1个动作", text(cart.findViewById(R.id.goods_count)));
        ViewGroup goods = (ViewGroup) cart.findViewById(R.id.goods_layout);
        assertEquals("哑铃卧推", text(goods.getChildAt(0).findViewById(R.id.name)));
        // Removing the last cart entry updates the dialog text at once, while the badge is polled
        // because it follows later.
        goods.getChildAt(0).findViewById(R.id.remove).performClick();
        assertEquals("还没选择动作", text(cart.findViewById(R.id.goods_count)));
        awaitCount("0");
        // Dismissed so the rows can be tapped again; openCart then returns whichever dialog was
        // shown last.
        cart.dismiss();

        plus(0);
        plus(2);
        awaitCount("2");
        openCart().findViewById(R.id.clear).performClick();
        awaitCount("0");
        assertEquals(R.mipmap.number_jia, icon(0));

        plus(2);
        // Only row 2 is chosen, so the result list under "list" holds one JSONObject with its
        // action_id.
        mPicker.findViewById(R.id.m_list_submit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(mPicker).getResultCode());
        List<?> chosen = (List<?>) ECPApplication.mHashMap.get("list");
        assertEquals(1, chosen.size());
        assertEquals("8", ((JSONObject) chosen.get(0)).getString("action_id"));
    }

    /** 11 movements: the second page comes on scrolling; another category replaces the rows; a row opens its detail. */
    @Test
    public void pagesAndSwitchesCategories() throws Exception {
        ListView categories = (ListView) mPicker.findViewById(R.id.m_list_menu);
        // The second category has 11 movements and its first page brings 10 of them.
        categories.getChildAt(1).performClick();
        TestEnv.await(firstName("深蹲"));
        assertEquals(10, vMovements.getAdapter().getCount());
        // Selecting row 9, the last of page one, scrolls to the end of the list and asks for page
        // two, giving 11 rows.
        vMovements.setSelection(9);
        TestEnv.await(TrainerData.rows(vMovements, 11));

        categories.getChildAt(0).performClick();
        TestEnv.await(firstName("俯卧撑"));
        assertEquals(3, vMovements.getAdapter().getCount());
        vMovements.setSelection(0);
        TrainerData.idle();
        vMovements.getChildAt(0).performClick();
        Intent detail = shadowOf(mPicker).getNextStartedActivity();
        assertEquals(MovementDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Row 0 of the first category carries movement id "1", which is passed on as the "id"
        // extra.
        assertEquals("1", detail.getStringExtra("id"));
    }

    /** A second category tapped before the first one's movements came: the second one's are shown. */
    @Test
    public void categoryTappedWhileLoadingIsShown() throws Exception {
        ListView categories = (ListView) mPicker.findViewById(R.id.m_list_menu);
        // Both taps land before the first answer arrives; the check below requires the third
        // category's rows, so a late answer for the second category must not replace them.
        categories.getChildAt(1).performClick();
        categories.getChildAt(2).performClick();
        TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Requiring isLoading to be false as well keeps a pending load from changing the
                // rows after the check has passed.
                return !mPicker.isLoading && "平板支撑".equals(((JSONObject) vMovements.getAdapter().getItem(0)).optString("name"));
            }
        });
        assertEquals(2, vMovements.getAdapter().getCount());
    }

    /** A movement chosen, another category and back: its row shows it chosen, and a tap takes it out. */
    @Test
    public void chosenMovementStaysChosenAfterSwitchingBack() throws Exception {
        ListView categories = (ListView) mPicker.findViewById(R.id.m_list_menu);
        plus(0);
        awaitCount("1");
        // Switching away and back rebuilds the rows, and the chosen state has to come back with
        // them.
        categories.getChildAt(1).performClick();
        TestEnv.await(firstName("深蹲"));
        categories.getChildAt(0).performClick();
        TestEnv.await(firstName("俯卧撑"));
        TrainerData.idle();
        assertEquals(R.mipmap.number_jian, icon(0));
        plus(0);
        awaitCount("0");
    }

    private void plus(int position) {
        vMovements.getChildAt(position).findViewById(R.id.add).performClick();
    }

    private int icon(int position) {
        // Reports which mipmap the add button's drawable was created from: number_jian while the
        // row is chosen, number_jia otherwise.
        ImageView add = (ImageView) vMovements.getChildAt(position).findViewById(R.id.add);
        return shadowOf(add.getDrawable()).getCreatedFromResId();
    }

    /** The cart badge shows the count (after the fly-to-cart animation when adding). */
    private void awaitCount(final String count) throws Exception {
        TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The badge text is compared as a string, so "0" has to be shown, not an empty
                // badge.
                return count.equals(text(mPicker.findViewById(R.id.m_list_num)));
            }
        });
    }

    private Dialog openCart() {
        mPicker.findViewById(R.id.m_list_car_lay).performClick();
        // Tapping the cart bar shows a dialog, and the most recently shown dialog is taken to be
        // it.
        return ShadowDialog.getLatestDialog();
    }

    private Callable<Boolean> firstName(final String name) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // optString gives an empty string when there is no name, so a row without one
                // simply fails the match.
                return name.equals(((JSONObject) vMovements.getAdapter().getItem(0)).optString("name"));
            }
        };
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
