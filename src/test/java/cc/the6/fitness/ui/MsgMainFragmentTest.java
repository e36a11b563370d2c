/*
 * Robolectric tests of the messages tab in MainActivity. remind() signs up a new trainer, adds a
 * trainee with two courses and sends reminders through NormalManager, waiting for each answer.
 * openMsgTab() then builds MainActivity and taps the messages button. Each tab's list is reached
 * through the fragment tagged with the pager's id and the tab position: tab 0 holds reminders and
 * tab 1 holds notices. The paging tests reuse scrollUntil and secondPageAnswered from
 * MovementListActivityTest, passing the fragment as the screen, so its class must declare mCurPage
 * and isLoading.
 */
package cc.the6.fitness.ui;

import android.app.Activity;
import android.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;

import org.joda.time.LocalDate;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;
import cc.the6.fitness.controller.NormalManager;

import static cc.the6.fitness.ui.TrainerData.row;
import static cc.the6.fitness.ui.TrainerData.text;
import static cc.the6.fitness.ui.MovementListActivityTest.scrollUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The messages tab of MainActivity: 课程提醒 (the trainer's course reminders) and 系统通知. */
@RunWith(RobolectricTestRunner.class)
public class MsgMainFragmentTest {
    private Activity mMain;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
    }

    /** Job: a course reminder and a system notice listed in their tabs, each opening its article. */
    @Test
    public void listsRemindersAndNoticesAndOpensThem() throws Exception {
        remind(1);
        openMsgTab();
        View reminder = row(list(0), 0);
        assertEquals("课程提醒", text(reminder, R.id.title));
        // The reminder must name tomorrow's course, not the one from two days ago.
        // LocalDate.toString gives it as yyyy-MM-dd.
        assertEquals("已提醒学员小王上课：" + new LocalDate().plusDays(1) + " 10:00-11:00", text(reminder, R.id.content));
        // The time column must start with today's date in the device locale's yyyy-MM-dd form.
        assertTrue(text(reminder, R.id.time).startsWith(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date())));
        reminder.performClick();
        // Robolectric records the started intent instead of launching it, so the UrlActivity is
        // built here from that intent.
        Activity page = Robolectric.buildActivity(UrlActivity.class, shadowOf(mMain).getNextStartedActivity()).setup().get();
        final WebView web = (WebView) page.findViewById(R.id.web_view);
        // The reminder's article reaches the WebView as HTML data loaded with a base URL, while
        // the notice's article at the second check is loaded by URL.
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(web).getLastLoadDataWithBaseURL() != null;
            }
        }));
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("已提醒学员小王上课"));

        // the tab strip of the sliding tab layout holds one view a tab
        ((ViewGroup) ((ViewGroup) mMain.findViewById(R.id.msg_sliding_tab)).getChildAt(0)).getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) mMain.findViewById(R.id.msg_viewpager_content)).getCurrentItem());
        View notice = row(list(1), 0);
        assertEquals("欢迎使用健身教练", text(notice, R.id.title));
        assertTrue(text(notice, R.id.time).startsWith("2023-11-1"));
        notice.performClick();
        page = Robolectric.buildActivity(UrlActivity.class, shadowOf(mMain).getNextStartedActivity()).setup().get();
        final WebView articleWeb = (WebView) page.findViewById(R.id.web_view);
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "http://localhost:8090/liaocheng/article/1".equals(shadowOf(articleWeb).getLastLoadedUrl());
            }
        }));
    }

    /** Eleven reminders fill two pages; a pull to refresh starts over and shows a new one. */
    @Test
    public void pagesRemindersAndRefreshes() throws Exception {
        String trainee = remind(11);
        openMsgTab();
        AbsListView list = list(0);
        assertTrue(scrollUntil(list, 11));
        TestEnv.settle(500);
        // Counting distinct msg_id values means a reminder shown twice across the two pages would
        // fail the check.
        assertEquals(11, ids(list).size());

        // One more reminder is sent after the list was first shown, so only a reload from page 1
        // can bring the count to 12.
        remindAgain(trainee);
        // The swipe container sits inside the view of tab 0's fragment.
        TrainerData.refresh((SwipeRefreshLayout) mMain.getFragmentManager().findFragmentByTag(tag(0)).getView()
                .findViewById(R.id.swipe_container));
        assertTrue(scrollUntil(list, 12));
        TestEnv.settle(500);
        assertEquals(12, ids(list).size());
    }

    /** A pull to refresh while page 2 is on its way starts over from page 1; paging then goes on. */
    @Test
    public void refreshWhileSecondPageLoadsStartsOver() throws Exception {
        remind(11);
        openMsgTab();
        AbsListView list = list(0);
        Fragment fragment = mMain.getFragmentManager().findFragmentByTag(tag(0));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) fragment.getView().findViewById(R.id.swipe_container);
        assertTrue(scrollUntil(list, 11));
        TrainerData.refresh(swipe);
        // The fragment, not the activity, declares the paging fields read by reflection.
        MovementListActivityTest.secondPageAnswered(list, fragment);
        TrainerData.refresh(swipe);
        assertTrue(scrollUntil(list, 11));
        TestEnv.settle(500);
        assertEquals(11, ids(list).size());
    }

    /**
     * A trainer with trainee 小王, a course left scheduled two days ago, one tomorrow and that many
     * reminders sent; answers the trainee's id.
     */
    private String remind(int times) throws Exception {
        // A fresh mobile number is used on every call, so each call makes a new trainer with no
        // earlier messages.
        TestEnv.signUp(TestEnv.newMobile(), "secret1");
        String trainee = TrainerData.addTrainee("小王", null, "10");
        TrainerData.addCourse(trainee, new LocalDate().minusDays(2).toString(), "10:00-11:00");
        TrainerData.addCourse(trainee, new LocalDate().plusDays(1).toString(), "10:00-11:00");
        // Reminders are sent one after another, each finished before the next starts.
        for (int i = 0; i < times; i++) {
            remindAgain(trainee);
        }
        return trainee;
    }

    private static void remindAgain(String trainee) throws Exception {
        TestEnv.Answer<String> reminded = new TestEnv.Answer<String>();
        NormalManager.instance().noticeTrainee(trainee, reminded);
        // Blocks until NormalManager's answer arrives, so a reminder is stored before the test
        // goes on.
        reminded.await();
    }

    private void openMsgTab() {
        // Each call builds a new MainActivity and replaces mMain, which list() and the tab clicks
        // use.
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        mMain.findViewById(R.id.rb_tab_msg).performClick();
    }

    /** The list of the message tab at that position. */
    private AbsListView list(int position) {
        Fragment fragment = mMain.getFragmentManager().findFragmentByTag(tag(position));
        return (AbsListView) fragment.getView().findViewById(R.id.list);
    }

    private static String tag(int position) {
        // Uses the resource id R.id.msg_viewpager_content as the pager id in the tag, which
        // matches only if the pager keeps that id.
        return "android:switcher:" + R.id.msg_viewpager_content + ":" + position;
    }

    private static Set<String> ids(AbsListView list) {
        Set<String> ids = new HashSet<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // optString gives "" for an item without msg_id, so such items collapse into one id.
            ids.add(((JSONObject) list.getAdapter().getItem(i)).optString("msg_id"));
        }
        return ids;
    }
}
