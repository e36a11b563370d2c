/*
 * Robolectric tests of the trainees list screen, against the server through TrainerData. One test
 * reaches the list from the Mine tab and covers a row's bell, its confirmation and the detail it
 * opens. Two tests cover paging: the first page holds 10 rows and scrolling to its end loads the
 * next. They also check that a pull to refresh, even one made while page 2 is still loading,
 * starts over from page 1. The last test checks that swipe-to-close on this screen passes each
 * finger move to the list once.
 */
package cc.the6.fitness.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TraineesListActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        TrainerData.signUpWithConfig();
    }

    /** Mine tab → trainees: the rows, the bell's reminder and its message, a row opening the detail. */
    @Test
    public void listsTraineesRemindsAndOpensDetail() throws Exception {
        // Only 张三 gets a course, so only that row should show the bell.
        String id = TrainerData.addTrainee("张三", "1990-5-1", "20");
        TrainerData.addTrainee("李四", "1992-3-4", "10");
        TrainerData.addCourse(id, new LocalDate().plusDays(1).toString(), "10:00-11:00");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_tab_mine).performClick();
        // The Mine tab's trainees entry starts the list screen, and TrainerData.start builds it
        // from that intent.
        main.getFragmentManager().findFragmentById(R.id.tab_mine).getView().findViewById(R.id.trainees).performClick();
        final TraineesListActivity list = TrainerData.start(main, TraineesListActivity.class);
        final ListView vList = (ListView) list.findViewById(R.id.list);
        TestEnv.await(TrainerData.rows(vList, 2));

        // rowOf searches only rows that are laid out, so both trainees must fit on screen.
        View row = TrainerData.rowOf(vList, "张三");
        assertTrue(TrainerData.texts(row).contains("总课时\r\n20"));
        // 李四 has no scheduled course, so that row hides the bell.
        assertEquals(View.GONE, TrainerData.rowOf(vList, "李四").findViewById(R.id.notice).getVisibility());
        row.findViewById(R.id.notice).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnOK).performClick();
        // The toast is awaited rather than read at once, because the reminder's answer arrives
        // asynchronously.
        TestEnv.await(TrainerData.toast("已提醒学员张三"));

        row.performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(TraineeDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("id"));
    }

    /** 11 trainees: the first page holds 10 rows, scrolling appends the last, a pull to refresh shows page 1 anew. */
    @Test
    public void pagesOnScrollAndRefreshesFromPageOne() throws Exception {
        // Eleven trainees: one more than a page of 10, so the 11th row can only come from page 2.
        for (int i = 1; i <= 11; i++) {
            TrainerData.addTrainee("学员" + i, "1990-1-1", "10");
        }
        TraineesListActivity list = Robolectric.buildActivity(TraineesListActivity.class).setup().get();
        final ListView vList = (ListView) list.findViewById(R.id.list);
        TestEnv.await(TrainerData.rows(vList, 10));
        // Selecting the last row of page 1 scrolls it into view, and that makes the screen load
        // page 2.
        vList.setSelection(9);
        TestEnv.await(TrainerData.rows(vList, 11));
        // The list is newest first, so 学员1, added first, ends up last at index 10.
        assertEquals("学员1", name(vList, 10));

        // A trainee added after the first load can appear only through a fresh page 1.
        TrainerData.addTrainee("新学员", "1990-1-1", "10");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.findViewById(R.id.swipe_container);
        TrainerData.refresh(swipe);
        TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The new trainee, the newest of all, must come first after the refresh.
                return "新学员".equals(name(vList, 0));
            }
        });
    }

    /** A pull to refresh while page 2 is still loading: page 1 is shown again, and paging goes on from it. */
    @Test
    public void refreshWhilePageTwoLoadsShowsPageOne() throws Exception {
        for (int i = 1; i <= 11; i++) {
            TrainerData.addTrainee("学员" + i, "1990-1-1", "10");
        }
        final TraineesListActivity list = Robolectric.buildActivity(TraineesListActivity.class).setup().get();
        final ListView vList = (ListView) list.findViewById(R.id.list);
        TestEnv.await(TrainerData.rows(vList, 10));
        vList.setSelection(9);
        // one task at a time, so that page 2's answer, which comes as a later task, is not handled yet
        for (int i = 0; i < 100 && !list.isLoading; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(list.isLoading);
        TrainerData.refresh((SwipeRefreshLayout) list.findViewById(R.id.swipe_container));
        TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Done when nothing is loading and page 1, newest first, is back at the top.
                return !list.isLoading && vList.getAdapter().getCount() >= 10 && "学员11".equals(name(vList, 0));
            }
        });
        vList.setSelection(9);
        TestEnv.await(TrainerData.rows(vList, 11));
        // settle gives any late page-2 answer time to arrive. The exact count of 11 then shows
        // that page 2 was added once, not twice.
        TestEnv.settle(300);
        assertEquals(11, vList.getAdapter().getCount());
        assertEquals("学员1", name(vList, 10));
    }

    private static String name(ListView vList, int position) {
        // The adapter's items are the trainees' JSON records.
        return ((org.json.JSONObject) vList.getAdapter().getItem(position)).optString("name");
    }

    /** On a screen with swipe-to-close, a finger moving over the list reaches the list once per move. */
    @Test
    public void swipeToCloseHandsEachMoveToTheListOnce() throws Exception {
        TraineesListActivity list = Robolectric.buildActivity(TraineesListActivity.class).setup().get();
        // mCanFinsh turns on the screen's swipe-to-close.
        list.mCanFinsh = true;
        ListView vList = (ListView) list.findViewById(R.id.list);
        final int[] moves = {0};
        // The listener counts moves and returns false, so it never consumes them and the list's
        // own handling goes on.
        vList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    moves[0]++;
                }
                return false;
            }
        });
        int[] at = new int[2];
        vList.getLocationInWindow(at);
        // The centre of the list in window coordinates, where events sent to the activity land.
        float x = at[0] + vList.getWidth() / 2f;
        float y = at[1] + vList.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Events go through the activity's dispatchTouchEvent, so its swipe-to-close handling sees
        // them first.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A 40-pixel move to the left: exactly one move must reach the list, and the screen must
        // stay open.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x - 40, y, 0));
        assertEquals(1, moves[0]);
        assertTrue(!list.isFinishing());
    }
}
