/*
 * Robolectric tests of NewTraineeActivity, the form that adds or edits a trainee, and of the
 * TagView it uses for goals and tags. The add test opens the form from TraineesListActivity, fills
 * every field (photo included), saves and reads the trainee back from the server through
 * TrainerData. The edit test opens the form from TraineeDetailActivity and checks the prefilled
 * values and the updated record. Further tests check the order of required fields and the goal
 * limit. The tag tests use tags() to build data and reach the form's vTraineeTag field directly.
 */
package cc.the6.fitness.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cc.the6.fitness.R;
import cc.the6.fitness.TestEnv;
import cc.the6.fitness.module.BaseInfo;
import cc.the6.fitness.widget.TagView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NewTraineeActivityTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        TrainerData.signUpWithConfig();
    }

    /** List "添加" → photo, name, sex, birthday under 16, mobile, goals, tags, validity, courses → saved, listed. */
    @Test
    public void addsTraineeAndListsIt() throws Exception {
        TraineesListActivity list = Robolectric.buildActivity(TraineesListActivity.class).setup().get();
        list.findViewById(R.id.right_txt).performClick();
        NewTraineeActivity form = TrainerData.start(list, NewTraineeActivity.class);

        pickPhoto(form);
        ((EditText) form.findViewById(R.id.name)).setText("王小明");
        form.findViewById(R.id.sex_girl).performClick();
        form.findViewById(R.id.birthday).performClick();
        // A birthday ten years back makes the trainee under 16, so the guardian row appears. The
        // thirty-year birthday in the checks test keeps it hidden.
        LocalDate birthday = new LocalDate().minusYears(10);
        TrainerData.pickDate(birthday);
        assertEquals(View.VISIBLE, form.findViewById(R.id.guardian).getVisibility());
        ((EditText) form.findViewById(R.id.mobile)).setText("13812345678");
        TrainerData.tag(form, R.id.tag_ask, "增肌").performClick();
        TrainerData.tag(form, R.id.tag_ask, "康复").performClick();
        TrainerData.tag(form, R.id.trainee_tag, "学生").performClick();
        form.findViewById(R.id.validity_time).performClick();
        TrainerData.pickDate(new LocalDate().plusMonths(3));
        ((EditText) form.findViewById(R.id.total_course)).setText("24");
        form.findViewById(R.id.right_txt).performClick();
        TestEnv.await(TrainerData.finished(form));
        assertEquals("学员已添加", ShadowToast.getTextOfLatestToast());

        TrainerData.refresh((SwipeRefreshLayout) list.findViewById(R.id.swipe_container));
        final ListView vList = (ListView) list.findViewById(R.id.list);
        TestEnv.await(TrainerData.rows(vList, 1));
        View row = TrainerData.rowOf(vList, "王小明");
        // The list row shows the age, 10, computed from the picked birthday.
        assertTrue(TrainerData.texts(row).contains("10"));
        // The trainer was just signed up, so the list holds only the new trainee.
        JSONObject t = TrainerData.trainee(TrainerData.trainees().get(0).optString("student_id"));
        // Tapping sex_girl is stored as sex 2.
        assertEquals(2, t.getInt("sex"));
        // Dates are stored unpadded ("yyyy-M-d"), so March 5 is saved as "3-5", not "03-05".
        assertEquals(birthday.toString("yyyy-M-d"), t.getString("birth"));
        assertEquals("13812345678", t.getString("mobile"));
        // Goals are kept in the order they were tapped.
        assertEquals("增肌", t.getJSONArray("student_target").getJSONObject(0).getString("name"));
        assertEquals("康复", t.getJSONArray("student_target").getJSONObject(1).getString("name"));
        assertEquals("学生", t.getJSONArray("tags").getJSONObject(0).getString("name"));
        assertEquals(new LocalDate().plusMonths(3).toString("yyyy-M-d"), t.getString("validity_date"));
        assertEquals("24", t.getString("total_class"));
        // The photo field points at the server's upload path, which shows the picked picture was
        // uploaded.
        assertTrue(t.getString("headpic").startsWith("http://localhost:8090/upload/"));
    }

    /** Detail's edit icon → the form prefilled from student/detail → the change kept on the same trainee. */
    @Test
    public void editsTraineeFromDetail() throws Exception {
        String id = TrainerData.addTrainee("赵六", "1988-6-9", "30");
        TraineeDetailActivity detail = Robolectric.buildActivity(TraineeDetailActivity.class,
                new Intent().putExtra("id", id)).setup().get();
        final ListView vList = (ListView) detail.findViewById(R.id.list);
        // Lets the detail screen load before its first row is read.
        TrainerData.idle();
        vList.getChildAt(0).findViewById(R.id.edit).performClick();
        NewTraineeActivity form = TrainerData.start(detail, NewTraineeActivity.class);
        assertEquals("编辑信息", ((TextView) form.findViewById(R.id.title)).getText().toString());
        assertEquals("赵六", ((EditText) form.findViewById(R.id.name)).getText().toString());
        assertEquals("1988-6-9", ((TextView) form.findViewById(R.id.birthday)).getText().toString());
        assertEquals("30", ((EditText) form.findViewById(R.id.total_course)).getText().toString());

        ((EditText) form.findViewById(R.id.name)).setText("赵六六");
        ((EditText) form.findViewById(R.id.total_course)).setText("40");
        form.findViewById(R.id.right_txt).performClick();
        TestEnv.await(TrainerData.finished(form));

        // Still one trainee: saving the edit changed the record instead of adding another.
        assertEquals(1, TrainerData.trainees().size());
        JSONObject t = TrainerData.trainee(id);
        assertEquals("赵六六", t.getString("name"));
        assertEquals("40", t.getString("total_class"));
        // The birthday, goal and tag set by TrainerData.addTrainee survive an edit that changed
        // only the name and the course count.
        assertEquals("1988-6-9", t.getString("birth"));
        assertEquals("减脂", t.getJSONArray("student_target").getJSONObject(0).getString("name"));
        assertEquals("学生", t.getJSONArray("tags").getJSONObject(0).getString("name"));
    }

    /** Name, birthday and mobile are asked for in that order before anything is sent; at most three goals. */
    @Test
    public void checksRequiredFieldsAndGoalCount() throws Exception {
        NewTraineeActivity form = Robolectric.buildActivity(NewTraineeActivity.class).setup().get();
        View save = form.findViewById(R.id.right_txt);
        // Each click reports only the first missing field, so the fields are filled one at a time
        // in the order name, birthday, mobile.
        save.performClick();
        assertEquals("学员姓名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.name)).setText("钱七");
        save.performClick();
        assertEquals("请选择学员生日", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.birthday).performClick();
        TrainerData.pickDate(new LocalDate().minusYears(30));
        assertEquals(View.GONE, form.findViewById(R.id.guardian).getVisibility());
        save.performClick();
        assertEquals("请填写学员手机号", ShadowToast.getTextOfLatestToast());
        TrainerData.idle();
        assertFalse(form.isFinishing());
        // The form is still open and the server holds no trainee, so nothing was sent.
        assertTrue(TrainerData.trainees().isEmpty());

        // Four goals are tapped; the fourth goes past the limit of three and brings the toast.
        for (String goal : new String[]{"减脂", "增肌", "塑形", "康复"}) {
            TrainerData.tag(form, R.id.tag_ask, goal).performClick();
        }
        assertEquals("此分类最多选择3个", ShadowToast.getTextOfLatestToast());
    }

    /** A real picture on the device, picked in PhotoSelectActivity, cropped (the crop screen's answer), uploaded. */
    static void pickPhoto(Activity form) throws Exception {
        // The same File is handed to pickAndCrop, so the picked picture is this one.
        File pic = PhotoSelectActivityTest.putPicture("DCIM/p1.png");
        form.findViewById(R.id.avatar).performClick();
        PhotoSelectActivityTest.pickAndCrop(form, pic);
        TrainerData.idle();
    }

    /** In a tag view the tag with id -1 (不限) clears the chosen tags instead of being chosen itself. */
    @Test
    public void clearAllTagEmptiesTheChosenTags() throws Exception {
        NewTraineeActivity form = Robolectric.buildActivity(NewTraineeActivity.class).setup().get();
        // Id "-1" is the clear-all tag; "2" is an ordinary one.
        List<BaseInfo<JSONObject>> list = tags("-1", "不限", "2", "学生");
        form.vTraineeTag.setDataSource(list);
        TrainerData.tag(form, R.id.trainee_tag, "学生").performClick();
        assertEquals(1, form.vTraineeTag.getSelectedData().size());
        // Tapping the "-1" tag empties the chosen tags and is not itself chosen.
        TrainerData.tag(form, R.id.trainee_tag, "不限").performClick();
        assertTrue(form.vTraineeTag.getSelectedData().isEmpty());
    }

    /** A tag view at match_parent that gets its tags and a chosen one before its first layout shows both after it. */
    @Test
    public void keepsChosenTagSetBeforeFirstLayout() throws Exception {
        NewTraineeActivity form = Robolectric.buildActivity(NewTraineeActivity.class).setup().get();
        // A new TagView is added with MATCH_PARENT width, so its width comes from the parent at
        // the first layout pass.
        TagView vTags = new TagView(form);
        ((ViewGroup) form.vTraineeTag.getParent()).addView(vTags, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        vTags.setShowType(1);
        List<BaseInfo<JSONObject>> list = tags("1", "上班族", "2", "学生");
        vTags.setDataSource(list);
        // subList(1, 2) holds only the second tag, id "2", and is chosen before any layout has
        // run.
        vTags.setSelectedData(list.subList(1, 2));
        // Lets the first layout run. Both tags must then exist as child views, and the one chosen
        // earlier must still be chosen.
        TestEnv.settle(200);
        assertEquals(2, vTags.getChildCount());
        assertEquals(1, vTags.getSelectedData().size());
        assertEquals("2", vTags.getSelectedData().get(0).getId());
    }

    /** Tags as the screen builds them: id, then name, for each. */
    static List<BaseInfo<JSONObject>> tags(String... idName) throws Exception {
        List<BaseInfo<JSONObject>> list = new ArrayList<>();
        // Reads the arguments in pairs, id then name. An odd number of arguments throws
        // ArrayIndexOutOfBoundsException at the last name.
        for (int i = 0; i < idName.length; i += 2) {
            JSONObject jo = new JSONObject().put("name", idName[i + 1]).put("id", idName[i]);
            // The BaseInfo id is the same string as the JSON "id", so the getId() checks match the
            // ids given here.
            list.add(new BaseInfo<JSONObject>(idName[i], jo));
        }
        return list;
    }
}
