/*
 * Shared helpers for the ui tests. They create a trainer's data through NormalManager calls and
 * wait for each server answer with TestEnv.Answer, then read the data back the way the screens
 * list it. The add methods look up the new item's id in those listings. Other helpers read and
 * work the views: collecting texts, finding rows and tags, pulling to refresh, picking a date, and
 * starting the screen an activity asked for. The Callable factories are conditions for
 * TestEnv.await and waitFor to poll. idle() waits until no OkGo call is running and then drains
 * the main looper.
 */
package cc.the6.fitness.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;
import cc.the6.fitness.TestEnv.Answer;
import cc.the6.fitness.controller.NormalManager;
import cc.the6.fitness.module.ResultInfo;
import cc.the6.fitness.widget.wheel.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Data a test's trainer enters through NormalManager before driving a screen (the config, trainees,
 * courses and body records, sent as StartActivity and the add screens send them), and the user's
 * moves on the screens.
 */
final class TrainerData {

    private TrainerData() {
    }

    /** Signs a new trainer up and caches common/init, as StartActivity does. */
    static void signUpWithConfig() throws Exception {
        // A fresh mobile number on each call, so each test signs up a new trainer with no data.
        TestEnv.signUp(TestEnv.newMobile(), "secret1");
        TestEnv.loadConfig();
    }

    /** Adds a trainee and answers its id. */
    static String addTrainee(String name, String birth, String total) throws Exception {
        Answer<String> a = new Answer<String>();
        // Everything except the name, birth date and total is fixed; only those three differ
        // between trainees.
        NormalManager.instance().saveTrainees(null, name, null, "1", birth, "13900000000", "减脂", total, null, "2", "",
                a);
        // The save's answer is awaited, but the id is read back from the listing.
        a.await();
        // Only the first page is searched, and the first match wins. The new trainee must
        // therefore be listed on page 1, and names must be unique within a test.
        for (JSONObject t : trainees()) {
            if (t.optString("name").equals(name)) {
                return t.optString("student_id");
            }
        }
        throw new AssertionError("trainee not listed: " + name);
    }

    /** The first page of the trainer's trainees, as the server lists them. */
    static List<JSONObject> trainees() throws Exception {
        Answer<ResultInfo<JSONObject>> a = new Answer<ResultInfo<JSONObject>>();
        NormalManager.instance().getTraineesList(1, a);
        return a.await().getInfoList();
    }

    /** Schedules a course with a remark and one movement in the first stage ("1"), and answers its id. */
    static String addCourse(String traineeID, String date, String time) throws Exception {
        Answer<String> a = new Answer<String>();
        NormalManager.instance().saveCourse(null, traineeID, "燃脂", date, time, "加强核心",
                "[{\"type_id\":\"1\",\"name\":\"热身\",\"items\":[{\"action_id\":\"3\",\"name\":\"深蹲\"}]}]", a);
        a.await();
        // The listing shows "date" as the date and the time joined by one space. A second course
        // with the same date and time would match the first one listed.
        for (JSONObject course : courses(traineeID)) {
            if (course.optString("date").equals(date + " " + time)) {
                return course.optString("course_id");
            }
        }
        throw new AssertionError("course not listed: " + date);
    }

    /** The courses of one trainee, newest first. */
    static List<JSONObject> courses(String traineeID) throws Exception {
        Answer<ResultInfo<JSONObject>> a = new Answer<ResultInfo<JSONObject>>();
        NormalManager.instance().getCourseListForTrainee(traineeID, null, "0", a);
        return a.await().getInfoList();
    }

    /** The course as the course detail shows it. */
    static JSONObject course(String courseID) throws Exception {
        Answer<JSONObject> a = new Answer<JSONObject>();
        NormalManager.instance().getCourseDetail(courseID, a);
        return a.await();
    }

    /** Starts ("3") or ends ("1") a course. */
    static void setStatus(String courseID, String status) throws Exception {
        Answer<JSONObject> a = new Answer<JSONObject>();
        NormalManager.instance().updateCourseStatus(courseID, status, a);
        a.await();
    }

    /** The trainee's record from student/detail. */
    static JSONObject trainee(String traineeID) throws Exception {
        Answer<JSONObject> a = new Answer<JSONObject>();
        NormalManager.instance().getTraineesDetail(traineeID, a);
        return a.await();
    }

    /** Saves a body record of that day with the given weight, as NewBodyFileActivity does. */
    static void addBodyFile(String traineeID, DateTime day, String weight) throws Exception {
        Answer<String> a = new Answer<String>();
        // The date is sent as yyyy-MM-dd. The record always holds a weight, a height of 175 and a
        // body fat of 20, with only the weight varying.
        NormalManager.instance().saveBodyFile(traineeID, null, day.toString("yyyy-MM-dd"),
                "[{\"type\":\"1\",\"value\":\"" + weight + "\",\"name\":\"体重\",\"unit\":\"kg\"},"
                        + "{\"type\":\"2\",\"value\":\"175\",\"name\":\"身高\",\"unit\":\"cm\"},"
                        + "{\"type\":\"3\",\"value\":\"20\",\"name\":\"体脂率\",\"unit\":\"%\"}]", a);
        a.await();
    }

    /** The first page of the trainee's body records, newest first. */
    static List<JSONObject> bodyFiles(String traineeID) throws Exception {
        Answer<ResultInfo<JSONObject>> a = new Answer<ResultInfo<JSONObject>>();
        NormalManager.instance().getBodyFileList(traineeID, 1, a);
        return a.await().getInfoList();
    }

    /** The texts of the visible TextViews under the view, in layout order. */
    static List<String> texts(View v) {
        List<String> list = new ArrayList<String>();
        collect(v, list);
        return list;
    }

    private static void collect(View v, List<String> list) {
        // A hidden view is skipped together with its whole subtree. This is why texts() reports
        // only what a user would see.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView is added before its children are visited, so order is depth-first in child
        // order.
        if (v instanceof TextView) {
            list.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), list);
            }
        }
    }

    /** What a pull down on the layout ends in: its refresh listener is told (its animation does not run here). */
    static void refresh(SwipeRefreshLayout swipe) throws Exception {
        // The listener is read from SwipeRefreshLayout's private field by reflection. The layout
        // must already have one set; onRefresh is then called directly, skipping the pull gesture
        // and its animation.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
    }

    /** Starts the screen that the activity started last, from its intent. */
    static <T extends Activity> T start(Activity from, Class<T> cls) {
        // Takes the next started intent off the shadow, so a later call sees the one after it. The
        // class is checked before the screen is built from that intent, extras included.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /** The list holds that many rows. */
    static Callable<Boolean> rows(final ListView vList, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The count must match exactly, so a list that grows past the number never
                // satisfies it.
                return vList.getAdapter().getCount() == count;
            }
        };
    }

    /** The shown row of the trainee with that name. */
    static View rowOf(ListView vList, String name) {
        // Only the list's laid-out children are searched, so the row must be on screen.
        // contentEquals compares the name with the row's CharSequence text.
        for (int i = 0; i < vList.getChildCount(); i++) {
            TextView vName = (TextView) vList.getChildAt(i).findViewById(R.id.name);
            if (vName != null && name.contentEquals(vName.getText())) {
                return vList.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Turns the open date picker's wheels to the day and presses 完成. */
    static void pickDate(LocalDate day) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must be the latest shown, and it must contain the three wheels.
        WheelView year = (WheelView) dialog.findViewById(R.id.year_wheel);
        // the year wheel holds this year at index 99
        year.setCurrentItem(99 + day.getYear() - new LocalDate().getYear());
        ((WheelView) dialog.findViewById(R.id.month_wheel)).setCurrentItem(day.getMonthOfYear() - 1);
        ((WheelView) dialog.findViewById(R.id.day_wheel)).setCurrentItem(day.getDayOfMonth() - 1);
        dialog.findViewById(R.id.btnOK).performClick();
    }

    /** The tag with that text in a TagView. */
    static View tag(Activity activity, int tagViewId, String text) {
        ViewGroup tags = (ViewGroup) activity.findViewById(tagViewId);
        for (int i = 0; i < tags.getChildCount(); i++) {
            // Every child of the TagView is taken to be a TextView.
            if (text.contentEquals(((TextView) tags.getChildAt(i)).getText())) {
                return tags.getChildAt(i);
            }
        }
        throw new AssertionError("no tag " + text);
    }

    /** The screen is closing. */
    static Callable<Boolean> finished(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    /** The latest toast says that. */
    static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    /** A toast has been shown since the given count of shown toasts. */
    static Callable<Boolean> newToast(final int shown) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > shown;
            }
        };
    }

    /** The text of the TextView with that id in the activity or view. */
    static String text(Object parent, int id) {
        // The parent must be an Activity or a View.
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** The laid-out row at that position, once the list holds it. */
    static View row(final AbsListView list, final int position) throws Exception {
        // The result of waitFor is asserted, so the call fails instead of returning a row that is
        // not there yet.
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getChildCount() > position;
            }
        }));
        return list.getChildAt(position);
    }

    /** Waits until no request is open and the main thread has handled every answer. */
    static void idle() throws Exception {
        TestEnv.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return com.lzy.okgo.OkGo.getClient().dispatcher().runningCallsCount() == 0;
            }
        });
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
