/*
 * Exercises the course editor. One test goes from the home tab's calendar through the trainee list
 * into EditCourseActivity, and the others open the editor directly from prepared intents. setUp
 * adds a trainee, and its id in mID keys every intent and every saved-course lookup. Dialogs
 * opened by clicks are reached through ShadowDialog.getLatestDialog, so a helper that fills a
 * dialog must run right after the click that opens it. Started activities are built by hand from
 * captured intents, the picker's result is handed back with receiveResult, and saved courses are
 * read back from the server to check their stored JSON.
 */
package cc.the6.fitness.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.joda.time.LocalDate;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;
import cc.the6.fitness.controller.NormalManager;
import cc.the6.fitness.module.ResultInfo;
import cc.the6.fitness.widget.wheel.WheelView;

import static cc.the6.fitness.ui.TrainerData.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditCourseActivityTest {

    /**
     * Id of the trainee that setUp adds; every editor intent and every courses() lookup uses it.
     */
    private String mID;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        TrainerData.signUpWithConfig();
        // The name 吴十 is how the first test finds this trainee's row in the trainee list.
        mID = TrainerData.addTrainee("吴十", "1991-7-8", "12");
    }

    /**
     * Home: a day, "+" → the trainee → the editor for that day → another date, times, goal, remark, a
     * movement → saved, and shown on its day.
     */
    @Test
    public void schedulesCourseForTheChosenDay() throws Exception {
        LocalDate today = new LocalDate();
        // Picks day 1 of this month, or day 2 when today is the 1st, so the tapped day always
        // differs from today. This proves the editor takes the tapped day rather than the current
        // date. Example: on the 15th, day is the 1st; on the 1st, day is the 2nd.
        LocalDate day = today.withDayOfMonth(today.getDayOfMonth() == 1 ? 2 : 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View index = main.getFragmentManager().findFragmentById(R.id.tab_index).getView();
        // Calendar cells are found by a tag equal to LocalDate.toString(), the zero-padded
        // yyyy-MM-dd form.
        index.findViewWithTag(day.toString()).performClick();
        index.findViewById(R.id.add).performClick();
        TraineesListActivity list = TrainerData.start(main, TraineesListActivity.class);
        ListView vList = (ListView) list.findViewById(R.id.list);
        // The trainee list loads from the server, so the test waits for its row before tapping it.
        TestEnv.await(TrainerData.rows(vList, 1));
        TrainerData.rowOf(vList, "吴十").performClick();
        EditCourseActivity editor = TrainerData.start(list, EditCourseActivity.class);
        // The editor opens on the day that was tapped on the calendar, not on today.
        assertEquals(day.toString(), text(editor, R.id.date));
        LocalDate picked = day.plusDays(1);
        editor.findViewById(R.id.date).performClick();
        TrainerData.pickDate(picked);
        // After a pick, the field shows the date as yyyy-M-d, without zero padding.
        assertEquals(picked.toString("yyyy-M-d"), text(editor, R.id.date));

        editor.findViewById(R.id.start_time).performClick();
        // The start and end times share pickTime, and each call follows its own field's click.
        pickTime(8, 30);
        editor.findViewById(R.id.end_time).performClick();
        pickTime(9, 30);
        // The goal is chosen by tapping the 燃脂 tag in the course_tag group.
        TrainerData.tag(editor, R.id.course_tag, "燃脂").performClick();
        editor.findViewById(R.id.remark).performClick();
        // The remark is typed into a dialog and only reaches the form once the dialog's commit
        // button is pressed.
        Dialog remark = ShadowDialog.getLatestDialog();
        ((EditText) remark.findViewById(R.id.et_remark)).setText("加强核心");
        remark.findViewById(R.id.commit).performClick();
        assertEquals("加强核心", text(editor, R.id.remark));
        ViewGroup stages = (ViewGroup) editor.findViewById(R.id.stage_layout);
        // Child 1 of stage_layout is the 正式训练 stage; it receives the movement that shows up below
        // as type_id 2.
        assertEquals("正式训练", ((TextView) stages.getChildAt(1).findViewById(R.id.title)).getText().toString());
        pickFirstMovement(editor, stages.getChildAt(1));
        assertEquals("俯卧撑", ((TextView) stages.getChildAt(1).findViewById(R.id.movement_layout)
                .findViewById(R.id.name)).getText().toString());

        editor.findViewById(R.id.save).performClick();
        // Saving completes asynchronously, so the test waits for the editor to finish before it
        // reads the toast or the server.
        TestEnv.await(TrainerData.finished(editor));
        assertEquals("课程已添加", ShadowToast.getTextOfLatestToast());
        JSONObject course = TrainerData.courses(mID).get(0);
        // The stored date joins the picked day's yyyy-MM-dd form with the start-end range, for
        // example the picked day followed by " 08:30-09:30".
        assertEquals(picked + " 08:30-09:30", course.getString("date"));
        assertEquals("燃脂", course.getString("target"));
        assertEquals("加强核心", course.getString("remark"));
        // actionlist[0] is the 正式训练 stage (type_id 2) that got the movement, and action_id 1 is
        // the first movement in the picker's first category.
        JSONObject stage = course.getJSONArray("actionlist").getJSONObject(0);
        assertEquals("2", stage.getString("type_id"));
        assertEquals("1", stage.getJSONArray("items").getJSONObject(0).getString("action_id"));

        // The home tab stayed alive under the editor; tapping the picked day there lists the new
        // course's time range, and that day's cell gains a • mark.
        index.findViewWithTag(picked.toString()).performClick();
        // Lets the home tab's reload run before its recycler view is read.
        TrainerData.idle();
        assertTrue(TrainerData.texts(index.findViewById(R.id.recyclerView)).contains("08:30-09:30"));
        assertTrue(((TextView) index.findViewWithTag(picked.toString())).getText().toString().contains("•"));
    }

    /** Without a goal nothing is sent; without movements nothing is sent; a movement cleared from a stage is not sent. */
    @Test
    public void asksForGoalAndMovementsBeforeSaving() throws Exception {
        // The empty time extra makes the editor fall back to today's date, as the next check
        // shows.
        EditCourseActivity editor = Robolectric.buildActivity(EditCourseActivity.class,
                new Intent().putExtra("id", mID).putExtra("time", "")).setup().get();
        assertEquals(new LocalDate().toString(), text(editor, R.id.date));
        // The goal is checked first, then whether any movement is scheduled; each failure shows
        // its toast and sends nothing.
        editor.findViewById(R.id.save).performClick();
        assertEquals("请选择或填写本次课程目标", ShadowToast.getTextOfLatestToast());
        TrainerData.tag(editor, R.id.course_tag, "柔韧性").performClick();
        editor.findViewById(R.id.save).performClick();
        assertEquals("请先排课", ShadowToast.getTextOfLatestToast());

        // Child 0 of stage_layout is the first stage; adding a movement there and then clearing it
        // leaves the stage empty again.
        ViewGroup stage = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.stage_layout)).getChildAt(0);
        pickFirstMovement(editor, stage);
        ViewGroup rows = (ViewGroup) stage.findViewById(R.id.movement_layout);
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.clear).performClick();
        assertEquals(0, rows.getChildCount());
        editor.findViewById(R.id.save).performClick();
        assertEquals("请先排课", ShadowToast.getTextOfLatestToast());
        // Runs pending work so that any request that had been sent would land before the checks
        // that the editor is still open and the trainee has no course.
        TrainerData.idle();
        assertFalse(editor.isFinishing());
        assertTrue(TrainerData.courses(mID).isEmpty());
    }

    /** A start past the end moves the end an hour after it, and an end before the start moves the start. */
    @Test
    public void keepsEndAfterStart() throws Exception {
        EditCourseActivity editor = Robolectric.buildActivity(EditCourseActivity.class,
                new Intent().putExtra("id", mID)).setup().get();
        editor.findViewById(R.id.end_time).performClick();
        // The end is set to 10:00 first, so the 20:30 start below lies past it.
        pickTime(10, 0);
        editor.findViewById(R.id.start_time).performClick();
        pickTime(20, 30);
        // The start of 20:30 is after the 10:00 end, so the end moves to start plus one hour:
        // 21:30.
        assertEquals("21:30", text(editor, R.id.end_time));
        editor.findViewById(R.id.end_time).performClick();
        pickTime(7, 0);
        // The end of 07:00 is before the 20:30 start, so the start moves to one hour before it,
        // 06:00, and the end stays as picked.
        assertEquals("06:00", text(editor, R.id.start_time));
        assertEquals("07:00", text(editor, R.id.end_time));
    }

    /** A start later in the end's hour moves the end an hour after it, and an end earlier in the start's hour moves the start. */
    @Test
    public void keepsEndAfterStartWithinTheHour() throws Exception {
        EditCourseActivity editor = Robolectric.buildActivity(EditCourseActivity.class,
                new Intent().putExtra("id", mID)).setup().get();
        editor.findViewById(R.id.end_time).performClick();
        pickTime(10, 0);
        editor.findViewById(R.id.start_time).performClick();
        pickTime(10, 30);
        // The start of 10:30 and the end of 10:00 share an hour, yet the end still moves to 11:30,
        // so the comparison covers minutes and not only hours.
        assertEquals("11:30", text(editor, R.id.end_time));
        editor.findViewById(R.id.end_time).performClick();
        pickTime(10, 0);
        // The end of 10:00 is before the 10:30 start, so the start moves to one hour earlier:
        // 09:00.
        assertEquals("09:00", text(editor, R.id.start_time));
        // the moved end keeps the start's minutes, so a later start in its hour moves it again
        editor.findViewById(R.id.end_time).performClick();
        pickTime(10, 30);
        editor.findViewById(R.id.start_time).performClick();
        pickTime(11, 0);
        // The start of 11:00 is after the 10:30 end, so the end becomes 12:00.
        assertEquals("12:00", text(editor, R.id.end_time));
        editor.findViewById(R.id.start_time).performClick();
        pickTime(12, 30);
        // The start of 12:30 is past the 12:00 end, so the end moves again, to 13:30.
        assertEquals("13:30", text(editor, R.id.end_time));
    }

    /** A remark cleared in its dialog is gone from the form and from the saved course, new or edited. */
    @Test
    public void clearedRemarkIsNotSaved() throws Exception {
        EditCourseActivity editor = Robolectric.buildActivity(EditCourseActivity.class,
                new Intent().putExtra("id", mID)).setup().get();
        TrainerData.tag(editor, R.id.course_tag, "燃脂").performClick();
        remark(editor, "加强核心");
        // Committing an empty remark after a real one must clear the form rather than keep the
        // earlier text.
        remark(editor, "");
        assertEquals("", text(editor, R.id.remark));
        pickFirstMovement(editor, ((ViewGroup) editor.findViewById(R.id.stage_layout)).getChildAt(0));
        editor.findViewById(R.id.save).performClick();
        TestEnv.await(TrainerData.finished(editor));
        // The cleared remark is stored as an empty string; getString would throw if the key were
        // missing.
        assertEquals("", TrainerData.courses(mID).get(0).getString("remark"));

        // The course that addCourse stores comes back with the remark 加强核心 and the goal 燃脂, as the
        // checks below show.
        String courseId = TrainerData.addCourse(mID, new LocalDate().plusDays(1).toString(), "09:00-10:00");
        // Passing the course JSON as the info extra opens the editor on that existing course
        // instead of a new one.
        editor = Robolectric.buildActivity(EditCourseActivity.class, new Intent().putExtra("id", mID)
                .putExtra("info", TrainerData.course(courseId).toString())).setup().get();
        assertEquals("加强核心", text(editor, R.id.remark));
        remark(editor, "");
        editor.findViewById(R.id.save).performClick();
        TestEnv.await(TrainerData.finished(editor));
        // Clearing the remark of an edited course empties it on the server, while its goal 燃脂 is
        // kept.
        assertEquals("", TrainerData.course(courseId).getString("remark"));
        assertEquals("燃脂", TrainerData.course(courseId).getString("target"));
    }

    /** A course that has only a remark as its goal shows it when edited, and saves. */
    @Test
    public void editsCourseWithOnlyARemark() throws Exception {
        TestEnv.Answer<String> added = new TestEnv.Answer<String>();
        // Stores the course straight through NormalManager, with 只练核心 as its only text besides the
        // date and time, and one 热身 stage holding action_id 3. Answer collects the callback, and
        // await blocks until the callback arrives.
        NormalManager.instance().saveCourse(null, mID, null, new LocalDate().plusDays(1).toString(), "09:00-10:00", "只练核心",
                "[{\"type_id\":\"1\",\"name\":\"热身\",\"items\":[{\"action_id\":\"3\",\"name\":\"深蹲\"}]}]", added);
        added.await();
        // The new course is the trainee's only one, so index 0 gives its id.
        String courseId = TrainerData.courses(mID).get(0).getString("course_id");
        EditCourseActivity editor = Robolectric.buildActivity(EditCourseActivity.class, new Intent().putExtra("id", mID)
                .putExtra("info", TrainerData.course(courseId).toString())).setup().get();
        assertEquals("只练核心", text(editor, R.id.remark));
        editor.findViewById(R.id.save).performClick();
        TestEnv.await(TrainerData.finished(editor));
        // Saving an existing course gives the toast 课程已保存, not the 课程已添加 toast a new course gets.
        assertEquals("课程已保存", ShadowToast.getTextOfLatestToast());
        assertEquals("只练核心", TrainerData.course(courseId).getString("remark"));
    }

    /** Opens the remark dialog, types the text and presses its commit button. */
    private static void remark(EditCourseActivity editor, String text) {
        editor.findViewById(R.id.remark).performClick();
        // The latest dialog is the one the remark click just opened, so this lookup must follow
        // that click directly.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_remark)).setText(text);
        dialog.findViewById(R.id.commit).performClick();
    }

    /** The stage's "添加动作" → the picker: the first movement of the first category, "确定" → the editor. */
    private static void pickFirstMovement(EditCourseActivity editor, View stage) throws Exception {
        stage.findViewById(R.id.add).performClick();
        // The add click starts the movement picker; its intent is kept so the result can be
        // delivered against it.
        Intent pick = shadowOf(editor).getNextStartedActivity();
        AllMovementSelectActivity picker = Robolectric.buildActivity(AllMovementSelectActivity.class, pick).setup().get();
        ListView movements = (ListView) picker.findViewById(R.id.m_list_content);
        // The picker loads its movements from the server, so the test waits for three rows before
        // touching the first.
        TestEnv.await(TrainerData.rows(movements, 3));
        // Tapping add on row 0 marks that movement, and submit then sets the picker's result.
        movements.getChildAt(0).findViewById(R.id.add).performClick();
        picker.findViewById(R.id.m_list_submit).performClick();
        // Results are not routed between hand-built activities, so the picker's result code and
        // intent are passed to the editor by hand.
        shadowOf(editor).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Turns the open time dialog's wheels (hours 01-24, minutes 00/30) and presses 完成. */
    static void pickTime(int hour, int minute) {
        // The hour wheel's item 0 is hour 1, so hour - 1 selects the hour; the minute item is
        // minute / 30, which gives 0 for :00 and 1 for :30. Example: pickTime(8, 30) sets items 7
        // and 1.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.leftPickerStart)).setCurrentItem(hour - 1);
        ((WheelView) dialog.findViewById(R.id.rightPickerEnd)).setCurrentItem(minute / 30);
        dialog.findViewById(R.id.btnOK).performClick();
    }

    /** setCourse, called as TrainerData calls saveCourse: its movements are stored with the course. */
    @Test
    public void setCourseStoresItsMovements() throws Exception {
        // One 热身 stage whose single item is action_id 3 named 深蹲, the same shape that saveCourse
        // took above.
        JSONObject stage = new JSONObject("{\"type_id\":\"1\",\"name\":\"热身\",\"items\":[{\"action_id\":\"3\",\"name\":\"深蹲\"}]}");
        TestEnv.Answer<ResultInfo<JSONObject>> answer = new TestEnv.Answer<ResultInfo<JSONObject>>();
        // setCourse takes the stages as a list of JSON objects, and its answer is awaited before
        // the course list is read.
        NormalManager.instance().setCourse(null, mID, new LocalDate().plusDays(3).toString(), "09:00-10:00", "燃脂", null,
                Collections.singletonList(stage), answer);
        answer.await();
        JSONObject course = TrainerData.courses(mID).get(0);
        // The name of the first item in the first stored stage must come back as 深蹲.
        assertEquals("深蹲", course.optJSONArray("actionlist").optJSONObject(0).optJSONArray("items").optJSONObject(0).optString("name"));
    }
}
