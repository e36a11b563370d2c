/*
 * Shows a form to create or edit one trainee's course: a date, start and end times picked from
 * hour and half-hour wheels, tags, a remark, and per-stage lists of movements. init fills in
 * defaults, and when an "info" JSON extra is present it loads that course; the stage sections come
 * from NormalManager's stage types. Each stage keeps its movements in mInfoList and its row
 * container in mMovementLayoutList at the same position, and that position is also the request
 * code used to pick movements, whose results come back through ECPApplication.mHashMap. Saving
 * gathers the views' text and the non-empty stage lists into JSON and sends them through
 * NormalManager.saveCourse.
 */
package cc.the6.fitness.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import cc.the6.fitness.ECPApplication;
import cc.the6.fitness.R;
import cc.the6.fitness.controller.NormalManager;
import cc.the6.fitness.module.BaseInfo;
import cc.the6.fitness.request.ContentListener;
import cc.the6.fitness.utils.DialogUtil;
import cc.the6.fitness.utils.UIUtil;
import cc.the6.fitness.widget.DatePicker;
import cc.the6.fitness.widget.RollDialog;
import cc.the6.fitness.widget.TagView;

import cn.yohoutils.StringUtil;
import cn.yohoutils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditCourseActivity extends BaseActivity {

    @Bind(R.id.back)
    ImageView vBack;
    @Bind(R.id.title)
    TextView vTitle;
    @Bind(R.id.last_time)
    TextView vLastTime; //上次课程的时间
    @Bind(R.id.date)
    TextView vDate;
    @Bind(R.id.start_time)
    TextView vStartTime;
    @Bind(R.id.end_time)
    TextView vEndTime;
    @Bind(R.id.stage_layout)
    LinearLayout vStageLayout;
    @Bind(R.id.course_tag)
    TagView vTag;
    @Bind(R.id.remark)
    TextView vRemark;
    @Bind(R.id.save)
    TextView vSave;

    /**
     * Kept as a field because the picker's callback dismisses it; each tap on the date creates a
     * new picker that replaces it.
     */
    private DatePicker vDatePicker;

    private String mCourseID; //课程ID
    /**
     * Comes from the "id" extra; saveCourse refuses to save while it is empty.
     */
    private String mTraineeID;
    private JSONObject mInfo; //课程内容

    /**
     * One movement container per stage, in the order the stage views are created; addMovement and
     * the clear buttons find a stage's container by that position.
     */
    private List<LinearLayout> mMovementLayoutList;
    /**
     * One list of chosen movement objects per stage, at the same positions as mMovementLayoutList.
     * The save handler reads it by the child position in vStageLayout and sends only the non-empty
     * lists.
     */
    private List<List<JSONObject>> mInfoList;
    /**
     * The date the date picker opens on. It is the DATE extra or else today, is replaced by the
     * course's date in initData, and changes with each pick.
     */
    private DateTime mCurDate;

    // 小时与分钟的滚轮选项及当前选中位置
    private List<BaseInfo<String>> mLeft;
    private List<BaseInfo<String>> mRight;
    /**
     * Wheel positions: hour index i shows hour i+1 (index 0 shows 01 and index 23 shows 24), and
     * minute index 0 is 00 while 1 is 30. They open the dialogs on the last choice and decide
     * whether the end comes before the start.
     */
    private int mStartLeftIndex;
    private int mStartRightIndex;
    private int mEndLeftIndex;
    private int mEndRightIndex;

    public EditCourseActivity() {
        super(R.layout.activity_edit_course);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void init() {
        vTitle.setText("添加课程");


        // Shown as given by the "time" extra, for a new course and for an edit alike.
        vLastTime.setText("上次课程时间：" + getIntent().getStringExtra("time"));

        Intent intent = getIntent();
        if (intent.hasExtra("DATE")) {
            mCurDate = (DateTime) intent.getSerializableExtra("DATE");
        }
        if (intent.hasExtra("id")) {
            mTraineeID = intent.getStringExtra("id");
        }
        // Without a DATE extra the course defaults to today.
        if (mCurDate == null) {
            mCurDate = new DateTime();
        }
        vDate.setText(mCurDate.toString("yyyy-MM-dd"));
        // The default times are the next two whole hours from now, not from mCurDate. At 14:20 the
        // start shows 15:00 and the end 16:00, because the pattern prints the hour followed by a
        // literal 00.
        DateTime time1 = new DateTime().plusHours(1);
        int startHour = time1.getHourOfDay();
        vStartTime.setText(time1.toString("HH:00"));
        DateTime time2 = new DateTime().plusHours(2);
        int endHour = time2.getHourOfDay();
        vEndTime.setText(time2.toString("HH:00"));

        // Hour labels run from 01 to 24, so label j sits at index j-1. The default start and end
        // hours are matched against the labels. At 23:xx the start hour is 0 and matches no label,
        // so mStartLeftIndex keeps its default 0 (label 01) while the text shows 00:00.
        mLeft = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            int j = i + 1;
            if (j == startHour) {
                this.mStartLeftIndex = i;
            }
            if (j == endHour) {
                this.mEndLeftIndex = i;
            }
            String value = String.format("%02d", j);
            BaseInfo<String> info = new BaseInfo<String>(value, value);
            mLeft.add(info);

        }

        // The minute wheel gets two labels, 00 and 30, from i*30, and both pickers open on 00.
        mRight = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            int j = i * 30;
            String value = String.format("%02d", j);
            BaseInfo<String> info = new BaseInfo<String>(value, value);
            mRight.add(info);

        }
        mStartRightIndex = 0;
        mEndRightIndex = 0;
        mInfoList = new ArrayList<List<JSONObject>>();
        mMovementLayoutList = new ArrayList<>();
        // Tag options are loaded before initData, which afterwards marks the course's own tags as
        // selected.
        showTag();

        // With an "info" extra the screen edits that course; without one it shows every stage
        // empty for a new course.
        if (intent.hasExtra("info")) {
            String info = intent.getStringExtra("info");
            try {
                mInfo = new JSONObject(info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            initData();
        } else {
            showStage();
        }
    }

    /**
     * Fills the form from mInfo: the title, the course id (passed to saveCourse, and null for a
     * new course), the date and times, tags, remark and stage movements.
     */
    private void initData() {
        vTitle.setText("编辑课程");
        mCourseID = mInfo.optString("course_id");
        String dateTime = mInfo.optString("date");
        // The "date" value is split on the space into the day and a time range, and the range is
        // split on "-". For "09:00-10:30" the start indices become 8 and 0 and the end indices 9
        // and 1.
        String[] dateList = dateTime.split(" ");
        String date = dateList[0];
        vDate.setText(date);
        String[] time = dateList[1].split("-");
        String startTime = time[0];
        String endTime = time[1];
        // The course's own date, so the picker starts from it and an edit keeps it.
        mCurDate = DateTime.parse(date);
        vStartTime.setText(startTime);
        vEndTime.setText(endTime);
        // The pickers open on the course's own times: hour h is index h-1 on the hour wheel (hour
        // 0 keeps index 0, as for a new course), and the minute wheel holds 00 and 30.
        String[] start = startTime.split(":");
        String[] end = endTime.split(":");
        mStartLeftIndex = Math.max(Integer.parseInt(start[0]) - 1, 0);
        mStartRightIndex = Integer.parseInt(start[1]) / 30;
        mEndLeftIndex = Math.max(Integer.parseInt(end[0]) - 1, 0);
        mEndRightIndex = Integer.parseInt(end[1]) / 30;

        // "target" is a comma-separated list of tag names, and each non-empty name serves as both
        // id and name, as in showTag. So "a,,b" selects two tags.
        String tag = mInfo.optString("target");
        if (!StringUtil.isEmpty(tag)) {
            String[] tags = tag.split(",");
            List<BaseInfo<JSONObject>> tagList = new ArrayList<>();
            for (int i = 0; i < tags.length; i++) {
                String name = tags[i];
                if (!StringUtil.isEmpty(name)) {
                    String id = name;
                    JSONObject tagData = new JSONObject();
                    try {
                        tagData.putOpt("name", name);
                        tagData.putOpt("id", id);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    BaseInfo<JSONObject> tagInfo = new BaseInfo<JSONObject>(id, tagData);
                    tagList.add(tagInfo);
                }
            }
            vTag.setSelectedData(tagList);
        }

        // The course's remark, shown as addRemark shows it, so an edit keeps it or clears it.
        String remark = mInfo.optString("remark");
        if (!StringUtil.isEmpty(remark)) {
            vRemark.setGravity(Gravity.LEFT);
            vRemark.setText(remark);
        }

        // Each "actionlist" entry carries a type_id and an "items" array; showInitMovement matches
        // the entries to stages.
        JSONArray ja = mInfo.optJSONArray("actionlist");
        showInitMovement(ja);
    }

    /**
     * Builds one stage view per non-null stage type and fills it with the items of the actionlist
     * entry whose type_id matches; a stage with no match gets an empty view. If the array is null
     * or empty, no stage views are added at all.
     */
    private void showInitMovement(JSONArray ja) {
        if (ja != null && ja.length() != 0) {
            JSONArray jaStage = NormalManager.instance().getStageType();
            for (int i = 0; i < jaStage.length(); i++) {
                JSONObject info = jaStage.optJSONObject(i);
                if (info != null) {
                    String typeID = info.optString("type_id");
                    JSONArray jaItems = null;
                    // When several entries share a type_id, the last one's items are used, since
                    // the scan does not stop at a match.
                    for (int j = 0; j < ja.length(); j++) {
                        JSONObject data = ja.optJSONObject(j);
                        if (data != null) {
                            String type = data.optString("type_id");
                            if (type.equals(typeID)) {
                                jaItems = data.optJSONArray("items");
                            }
                        }
                    }
                    View view = createSingleStageView(i, info, jaItems);
                    if (view != null) {
                        vStageLayout.addView(view);
                    }
                }
            }
        }
    }

    /**
     * Builds an empty section for each non-null stage type, for a new course.
     */
    private void showStage() {
        JSONArray jaStage = NormalManager.instance().getStageType();
        for (int i = 0; i < jaStage.length(); i++) {
            JSONObject info = jaStage.optJSONObject(i);
            if (info != null) {
                View view = createSingleStageView(i, info, null);
                if (view != null) {
                    vStageLayout.addView(view);
                }
            }
        }
    }

    /**
     * Inflates one stage section and appends its movement container and a new empty list to
     * mMovementLayoutList and mInfoList. The index is both the position read back from those lists
     * and the request code for the movement picker, so onActivityResult can route picked movements
     * to this stage.
     */
    private View createSingleStageView(final int index, final JSONObject info, JSONArray jaItems) {
        View view = View.inflate(mContext, R.layout.item_stage, null);
        TextView vTitle = (TextView) view.findViewById(R.id.title);
        final LinearLayout vMovementLayout = (LinearLayout) view.findViewById(R.id.movement_layout);
        mMovementLayoutList.add(vMovementLayout);
        mInfoList.add(new ArrayList<JSONObject>());
        if (jaItems != null && jaItems.length() > 0) {
            List<JSONObject> list = new ArrayList<>();
            for (int i = 0; i < jaItems.length(); i++) {
                JSONObject jo = jaItems.optJSONObject(i);
                if (jo != null) {
                    list.add(jo);
                }
            }
            // The initial items go into the stage's list and onto the screen together, so a save
            // sends what the rows show.
            List<JSONObject> infoList = mInfoList.get(index);
            infoList.addAll(list);
            addMovement(index, list);
        }

        TextView vAdd = (TextView) view.findViewById(R.id.add);
        TextView vAddMore = (TextView) view.findViewById(R.id.add_more);
        vTitle.setText(info.optString("name"));
        // The stage JSON is kept on the view, and the save handler reads type_id and name back
        // from it.
        view.setTag(info);
        // Both buttons open the same picker with this stage's index as the request code.
        vAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AllMovementSelectActivity.class);
                startActivityForResult(intent, index);
            }
        });
        vAddMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), AllMovementSelectActivity.class);
                startActivityForResult(intent, index);
            }
        });
        return view;
    }

    /**
     * Fills the tag view with the course tags from NormalManager, using each name as both id and
     * name and skipping empty names.
     */
    private void showTag() {
        JSONArray jaTag = NormalManager.instance().getCourseTag();
        vTag.setShowType(1);
        int bank = SystemUtil.dip2px(getApplicationContext(), 24.0F);
        // The tag area is laid out to the screen width minus what dip2px returns for 24. With a
        // screen width of 1080 and a value of 72, that is 1008.
        int width = ECPApplication.SCREEN_W - bank;
        vTag.setLayoutWidth(width);
        List<BaseInfo<JSONObject>> tags = new ArrayList<>();
        for (int j = 0; j < jaTag.length(); j++) {
            String name = jaTag.optString(j);
            if (!StringUtil.isEmpty(name)) {
                String id = name;
                JSONObject tagData = new JSONObject();
                try {
                    tagData.putOpt("name", name);
                    tagData.putOpt("id", id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                BaseInfo<JSONObject> tag = new BaseInfo<JSONObject>(id, tagData);
                tags.add(tag);
            }
        }
        vTag.setDataSource(tags);
    }

    /**
     * Wires up the back, date, start time, end time, remark and save controls.
     */
    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        vDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on mCurDate, so it reopens on the last chosen or loaded day.
                String curDate = mCurDate.toString("yyyy-MM-dd");
                vDatePicker = new DatePicker(EditCourseActivity.this, "选择日期", curDate);
                vDatePicker.setListener(new DatePicker.onPickerClickBtnListener() {
                    @Override
                    public void onclick(String date, int yearIndex,
                                        BaseInfo<String> yearInfo, int monthIndex, BaseInfo<String> monthInfo, int dayIndex, BaseInfo<String> dayInfo) {
                        // mCurDate is rebuilt from the three wheel values and parsed as
                        // yyyy-MM-dd, while the label shows the date string the picker passes in.
                        String data = yearInfo.getInfo() + "-" + monthInfo.getInfo() + "-" + dayInfo.getInfo();
                        DateTimeFormatter format = DateTimeFormat.forPattern("yyyy-MM-dd");
                        mCurDate = DateTime.parse(data, format);
                        vDate.setText(date);
                        vDatePicker.dismiss();
                    }
                });
            }
        });
        vStartTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the saved start indices, and the minute text comes from the
                // chosen minute-wheel entry.
                RollDialog vStartRollDialog = new RollDialog(EditCourseActivity.this, "double", mLeft, mRight, "选择类开始时间", mStartLeftIndex, mStartRightIndex);
                vStartRollDialog.setListener(new RollDialog.onRollClickBtnListener() {
                    @Override
                    public void onSingleClick(BaseInfo<String> singleTxt, int singleIndex) {
                    }

                    @Override
                    public void onclick(BaseInfo<String> leftTxt, BaseInfo<String> rightTxt, int leftIndex, int rightIndex) {
                        String hour = leftTxt.getInfo();
                        String min = rightTxt.getInfo();
                        String time = hour + ":" + min;
                        vStartTime.setText(time);
                        // The chosen indices are stored before the check below compares them with
                        // the end.
                        mStartLeftIndex = leftIndex;
                        mStartRightIndex = rightIndex;
                        // This keeps the end after the start. The end moves to one hour after the
                        // start and takes the start's minutes. For example, picking 10:30 while the
                        // end is 09:00 or 10:00 gives 11:30. At the last index, 24, the end stays
                        // on the same hour.
                        if (mEndLeftIndex < mStartLeftIndex || (mEndLeftIndex == mStartLeftIndex && mEndRightIndex < mStartRightIndex)) {
                            mEndLeftIndex = mStartLeftIndex + 1;
                            mEndRightIndex = mStartRightIndex;
                            int iHour = Integer.valueOf(hour);
                            if (mEndLeftIndex >= 24) {
                                mEndLeftIndex = 23;
                            } else {
                                iHour = iHour + 1;
                            }
                            String endHour = String.format("%02d", iHour);
                            vEndTime.setText(endHour + ":" + min);
                        }
                    }
                });
            }
        });

        vEndTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the saved end indices.
                RollDialog vEndRollDialog = new RollDialog(EditCourseActivity.this, "double", mLeft, mRight, "选择类开始时间", mEndLeftIndex, mEndRightIndex);
                vEndRollDialog.setListener(new RollDialog.onRollClickBtnListener() {
                    @Override
                    public void onSingleClick(BaseInfo<String> singleTxt, int singleIndex) {
                    }

                    @Override
                    public void onclick(BaseInfo<String> leftTxt, BaseInfo<String> rightTxt, int leftIndex, int rightIndex) {
                        String hour = leftTxt.getInfo();
                        String min = rightTxt.getInfo();
                        String time = hour + ":" + min;
                        vEndTime.setText(time);
                        mEndLeftIndex = leftIndex;
                        mEndRightIndex = rightIndex;
                        // This mirrors the start rule: an end before the start moves the start to
                        // one hour earlier with the end's minutes. Picking end 09:00 while the
                        // start is 10:30 gives a start of 08:00. Picking end 01:00 at index 0
                        // clamps the start to index 0 on the same hour, giving 01:00.
                        if (mEndLeftIndex < mStartLeftIndex || (mEndLeftIndex == mStartLeftIndex && mEndRightIndex < mStartRightIndex)) {
                            mStartLeftIndex = mEndLeftIndex - 1;
                            mStartRightIndex = mEndRightIndex;
                            int iHour = Integer.valueOf(hour);
                            if (mStartLeftIndex < 0) {
                                mStartLeftIndex = 0;
                            } else {
                                iHour = iHour - 1;
                            }
                            String startHour = String.format("%02d", iHour);
                            vStartTime.setText(startHour + ":" + min);
                        }
                    }
                });
            }
        });
        vRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addRemark();
            }
        });

        vSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the ids of the selected tags. Each non-empty id is prefixed with a comma
                // and the leading comma is cut off, so ids A and B give "A,B", and no selection
                // gives "".
                List<BaseInfo<JSONObject>> selectedData = vTag.getSelectedData();
                String tagSb = "";
                if (selectedData != null && selectedData.size() > 0) {
                    for (int i = 0; i < selectedData.size(); i++) {
                        BaseInfo<JSONObject> info = selectedData.get(i);
                        if (info != null) {
                            if (!StringUtil.isEmpty(info.getId())) {
                                tagSb = tagSb + "," + info.getId();
                            }
                        }
                    }
                }
                if (!StringUtil.isEmpty(tagSb)) {
                    tagSb = tagSb.substring(1);
                }
                // The remark is the label's text. When it is empty only the hint shows, so the
                // text read is "".
                String remark = vRemark.getText().toString();
                String date = vDate.getText().toString();
                String time = vStartTime.getText().toString() + "-" + vEndTime.getText().toString();
                JSONArray jaMovement = new JSONArray();
                // Child i of vStageLayout pairs with entry i of mInfoList. Each stage with at
                // least one movement becomes an object holding the stage's type_id, name and
                // items; stages with none are left out.
                for (int i = 0; i < vStageLayout.getChildCount(); i++) {
                    View view = vStageLayout.getChildAt(i);
                    List<JSONObject> list = mInfoList.get(i);
                    if (list != null && list.size() != 0) {
                        JSONObject info = (JSONObject) view.getTag();
                        String typeID = info.optString("type_id");
                        String name = info.optString("name");
                        JSONArray array = new JSONArray(list);
                        JSONObject jo = new JSONObject();
                        try {
                            jo.putOpt("type_id", typeID);
                            jo.putOpt("name", name);
                            jo.putOpt("items", array);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        jaMovement.put(jo);
                    }
                }

                saveCourse(mCourseID, mTraineeID, tagSb, date, time, remark, jaMovement);
            }
        });
    }

    /**
     * The checks run in order, and the first failure shows its message and stops: trainee, then
     * target or remark (either one is enough), date, time, and at least one stage with movements.
     */
    private void saveCourse(String courseID, String traineeID, String target, String date, String time, String remark, JSONArray jaMovement) {
        if (StringUtil.isEmpty(traineeID)) {
            UIUtil.showShortMessage("请先选择学员");
        } else if (StringUtil.isEmpty(target) && StringUtil.isEmpty(remark)) {
            UIUtil.showShortMessage("请选择或填写本次课程目标");
        } else if (StringUtil.isEmpty(date)) {
            UIUtil.showShortMessage("请选择课程日期");
        } else if (StringUtil.isEmpty(time)) {
            UIUtil.showShortMessage("请选择课程时间");
        } else if (jaMovement == null || jaMovement.length() == 0) {
            UIUtil.showShortMessage("请先排课");
        } else {
            // On success the returned text is shown and the screen closes. On error the message is
            // shown and the form stays open for another try.
            NormalManager.instance().saveCourse(courseID, traineeID, target, date, time, remark, jaMovement.toString(), new ContentListener<String>() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public void onSuccess(String result) {
                    UIUtil.showShortMessage(result);
                    finish();
                }

                @Override
                public void onError(String msg) {
                    UIUtil.showShortMessage(msg);
                }
            });
        }
    }

    /**
     * Opens a dialog whose text box starts with the current remark. Closing the dialog discards
     * edits, and the commit button writes the text back to vRemark.
     */
    private void addRemark() {
        View view = View.inflate(getApplicationContext(), R.layout.view_add_remark, null);
        DialogUtil dialogUtil = new DialogUtil(getApplicationContext());
        dialogUtil.showCustomDialog(EditCourseActivity.this, view);
        final Dialog dialog = dialogUtil.getCurDialog();
        TextView vDialogTitle = (TextView) view.findViewById(R.id.dialog_title);
        vDialogTitle.setText("添加目标");
        ImageView vClose = (ImageView) view.findViewById(R.id.close);
        vClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        final EditText vFeedback = (EditText) view.findViewById(R.id.et_remark);
        vFeedback.setText(vRemark.getText().toString());
        TextView vCommit = (TextView) view.findViewById(R.id.commit);
        vCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = vFeedback.getText().toString();
                // Empty input clears the text and restores centred layout and the hint. Otherwise
                // the text is shown left-aligned.
                if (StringUtil.isEmpty(content)) {
                    vRemark.setText("");
                    vRemark.setGravity(Gravity.CENTER);
                    vRemark.setHint("点击添加更多目标");
                } else {
                    vRemark.setGravity(Gravity.LEFT);
                    vRemark.setText(content);
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * The movement picker returns its selection through ECPApplication.mHashMap under "list", not
     * in the Intent. requestCode is the stage index from createSingleStageView, so the movements
     * join that stage's list and container. Any result other than RESULT_OK leaves the form
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && ECPApplication.mHashMap.containsKey("list")) {
            List<JSONObject> list = (List<JSONObject>) ECPApplication.mHashMap.get("list");
            // The entry is removed right after it is read, so a later result cannot add the same
            // list again.
            ECPApplication.mHashMap.remove("list");
            if (list != null && list.size() > 0) {
                List<JSONObject> infoList = mInfoList.get(requestCode);
                infoList.addAll(list);
            }
            addMovement(requestCode, list);
        }
    }

    /**
     * Adds a removable row to the stage's container for each non-null movement. It does not touch
     * mInfoList, so its callers add the same objects there themselves, as both callers do. A null
     * or empty list adds nothing.
     */
    private void addMovement(int index, List<JSONObject> list) {
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                JSONObject info = list.get(i);
                if (info != null) {
                    View view = createSingleMovementView(index, info);
                    LinearLayout vMovementLayout = mMovementLayoutList.get(index);
                    if (view != null) {
                        vMovementLayout.addView(view);
                    }
                }
            }
        }
    }

    /**
     * Builds one movement row. Its clear button removes both the row and its object from the
     * stage's list, keeping the saved data in step with the screen.
     */
    private View createSingleMovementView(final int index, final JSONObject info) {
        final View view = View.inflate(mContext, R.layout.item_edit_movement, null);
        TextView vName = (TextView) view.findViewById(R.id.name);
        ImageView vClear = (ImageView) view.findViewById(R.id.clear);
        vName.setText(info.optString("name"));
        final LinearLayout vMovementLayout = mMovementLayoutList.get(index);
        vClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vMovementLayout.removeView(view);
                List<JSONObject> infoList = mInfoList.get(index);
                // List.remove uses equals, which JSONObject takes from Object, so this removes the
                // row's own object and not another movement with the same content.
                infoList.remove(info);
            }
        });
        return view;
    }

}
