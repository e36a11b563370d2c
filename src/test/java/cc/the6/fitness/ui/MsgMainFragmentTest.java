package cc.the6.fitness.ui;

import android.app.Activity;
import android.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;

import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;
import cc.the6.fitness.controller.NormalManager;
import cc.the6.fitness.module.ResultInfo;
import cc.the6.fitness.request.ContentListener;

import static cc.the6.fitness.ui.MovementCategoryActivityTest.row;
import static cc.the6.fitness.ui.MovementCategoryActivityTest.text;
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
        assertTrue(text(reminder, R.id.content).startsWith("已提醒学员小王上课："));
        assertTrue(text(reminder, R.id.time).startsWith(new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date())));
        reminder.performClick();
        Activity page = Robolectric.buildActivity(UrlActivity.class, shadowOf(mMain).getNextStartedActivity()).setup().get();
        final WebView web = (WebView) page.findViewById(R.id.web_view);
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
        assertEquals(11, ids(list).size());

        remindAgain(trainee);
        pull((SwipeRefreshLayout) mMain.getFragmentManager().findFragmentByTag(tag(0)).getView().findViewById(R.id.swipe_container));
        assertTrue(scrollUntil(list, 12));
        TestEnv.settle(500);
        assertEquals(12, ids(list).size());
    }

    /** A trainer with trainee 小王, a course tomorrow and that many reminders sent; answers the trainee's id. */
    private String remind(int times) throws Exception {
        TestEnv.signUp(TestEnv.newMobile(), "secret1");
        Answer<String> saved = new Answer<String>();
        NormalManager.instance().saveTrainees(null, "小王", null, "1", null, "13900000000", null, "10", null, null, "", saved);
        saved.await();
        Answer<ResultInfo<JSONObject>> trainees = new Answer<ResultInfo<JSONObject>>();
        NormalManager.instance().getTraineesList(1, trainees);
        String trainee = trainees.await().getInfoList().get(0).optString("student_id");
        String tomorrow = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(System.currentTimeMillis() + 86400000L));
        Answer<String> course = new Answer<String>();
        NormalManager.instance().saveCourse(null, trainee, "燃脂", tomorrow, "10:00-11:00", null,
                "[{\"type_id\":\"1\",\"name\":\"热身\",\"items\":[{\"action_id\":\"3\",\"name\":\"深蹲\"}]}]", course);
        course.await();
        for (int i = 0; i < times; i++) {
            remindAgain(trainee);
        }
        return trainee;
    }

    private static void remindAgain(String trainee) throws Exception {
        Answer<String> reminded = new Answer<String>();
        NormalManager.instance().noticeTrainee(trainee, reminded);
        reminded.await();
    }

    private void openMsgTab() {
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        mMain.findViewById(R.id.rb_tab_msg).performClick();
    }

    /** The list of the message tab at that position. */
    private AbsListView list(int position) {
        Fragment fragment = mMain.getFragmentManager().findFragmentByTag(tag(position));
        return (AbsListView) fragment.getView().findViewById(R.id.list);
    }

    private static String tag(int position) {
        return "android:switcher:" + R.id.msg_viewpager_content + ":" + position;
    }

    /** Lets go of a pull to refresh: the layout calls the listener the screen set on it. */
    private static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    private static Set<String> ids(AbsListView list) {
        Set<String> ids = new HashSet<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(((JSONObject) list.getAdapter().getItem(i)).optString("msg_id"));
        }
        return ids;
    }

    /** The answer to one call through NormalManager, waited for. */
    private static class Answer<T> extends ContentListener<T> {
        private T mResult;
        private String mError;

        T await() throws Exception {
            assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return mResult != null || mError != null;
                }
            }));
            assertEquals(null, mError);
            return mResult;
        }

        @Override
        public void onPreExecute() {
        }

        @Override
        public void onSuccess(T result) {
            mResult = result;
        }

        @Override
        public void onError(String msg) {
            mError = msg;
        }
    }
}
