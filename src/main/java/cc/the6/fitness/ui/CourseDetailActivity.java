/*
 * Shows one training course loaded by id and lets the trainer move it through its states. init
 * reads the course id from the intent and calls getDetail, which fetches the course and passes the
 * JSON to showDetail; onRestart repeats the fetch. showDetail fills the header, the tag list and
 * the stage and movement lists. It also stores mInfo, mTraineeId, mCanComment and mCourseStatus,
 * which the click listeners then read. Depending on mCourseStatus, the start button either sends
 * the next status through updateCourseStatus or opens the comment screen.
 */
package cc.the6.fitness.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import cc.the6.fitness.widget.TagView;

import cn.yohoutils.StringUtil;
import cn.yohoutils.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseDetailActivity extends BaseActivity {
    @Bind(R.id.back)
    ImageView vBack = null;
    @Bind(R.id.title)
    TextView vTitle = null;
    @Bind(R.id.right_txt)
    TextView vEdit = null;

    @Bind(R.id.time)
    TextView vTime = null;


    @Bind(R.id.tag_layout)
    TagView vTagView = null;
    @Bind(R.id.tag_desc)
    TextView vTagDesc = null;

    @Bind(R.id.movement_layout)
    LinearLayout vMovementLayout = null;

    @Bind(R.id.start)
    TextView vStart;

    /**
     * The last loaded course JSON; its string form is passed to the edit screen.
     */
    private JSONObject mInfo;
    private String mCourseId;
    private String mTraineeId;
    /**
     * The can_comment value from the server; when it is 0 on a status-1 course, the button offers
     * to change the existing comment.
     */
    private int mCanComment;
    /**
     * The course status as last received. The code handles 0, 3 and 1, and leaves the button label
     * unchanged for any other value.
     */
    private int mCourseStatus;

    public CourseDetailActivity() {
        super(R.layout.activity_course_detail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViews() {

    }

    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        vEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mInfo and mTraineeId are set only in showDetail, so nothing opens before the
                // detail has loaded.
                if (mInfo != null) {
                    Intent intent = new Intent(getApplicationContext(), EditCourseActivity.class);
                    intent.putExtra("id", mTraineeId);
                    intent.putExtra("info", mInfo.toString());
                    startActivity(intent);
                }
            }
        });

        vStart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Status steps run 0, then 3, then 1: at 0 the server is asked for 3, at 3 it is
                // asked for 1, and at 1 no request is sent and the comment screen opens for this
                // course.
                if (mCourseStatus == 0) {
                    updateCourseStatus(3);
                    return;
                }
                if (mCourseStatus == 3) {
                    updateCourseStatus(1);
                } else if (mCourseStatus == 1) {
                    Intent intent = new Intent(getApplicationContext(), CourseCommentActivity.class);
                    intent.putExtra("id", mCourseId);
                    startActivity(intent);
                }
            }
        });

    }

    /**
     * Asks the server to set the course to status; the status field of the reply then replaces
     * mCourseStatus.
     */
    private void updateCourseStatus(final int status) {
        NormalManager.instance().updateCourseStatus(mCourseId, "" + status, new ContentListener<JSONObject>() {

            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSuccess(JSONObject info) {
                // mCourseStatus still holds the value from before this request, so the message and
                // label follow the step just taken. For example, a request sent from 0 shows the
                // end-training label, and one sent from 3 also opens the comment screen.
                if (mCourseStatus == 0) {
                    UIUtil.showShortMessage("开始上课");
                    vStart.setText("点击结束训练");
                } else if (mCourseStatus == 3) {
                    UIUtil.showShortMessage("课程结束，去评价");
                    vStart.setText("课程结束，去评价");

                    Intent intent = new Intent(getApplicationContext(), CourseCommentActivity.class);
                    intent.putExtra("id", mCourseId);
                    startActivity(intent);
                }

                // A null reply keeps the old status, so the next tap repeats the same request; a
                // reply without a status field gives 0 from optInt.
                if (info != null) {
                    mCourseStatus = info.optInt("status");
                }

            }

            @Override
            public void onError(String errMsg) {
                UIUtil.showShortMessage(errMsg);
            }
        });
    }

    @Override
    protected void init() {
        vTagView.setShowType(0);

        // The id extra is read once here and reused by onRestart, by both status actions and by
        // the comment screen.
        mCourseId = getIntent().getStringExtra("id");
        getDetail(mCourseId);

    }

    /**
     * 编辑后返回时重新加载，再次编辑从保存后的课程开始
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        getDetail(mCourseId);
    }

    private void showDetail(JSONObject info) {
        // A null result means there is nothing to show, so the screen closes instead of leaving
        // empty views.
        if (info == null) {
            UIUtil.showShortMessage("数据异常");
            finish();
        } else {
            mInfo = info;
            mTraineeId = info.optString("student_id");


            // The title is the name followed by the course number in parentheses; for example,
            // name A and course_num 5 give "A(5)".
            vTitle.setText(info.optString("student_name") + "(" + info.optString("course_num") + ")");
            vTime.setText(info.optString("date"));
            String remark = info.optString("remark");
            if (StringUtil.isEmpty(remark)) {
                vTagDesc.setVisibility(View.GONE);
            } else {
                vTagDesc.setVisibility(View.VISIBLE);
                vTagDesc.setText(remark);
            }

            String targetStr = info.optString("target");
            // An empty target still splits into one empty item, which is why visibility is decided
            // on targetStr rather than on items.length.
            String[] items = targetStr.split(",");
            if (!StringUtil.isEmpty(targetStr)) {
                vTagView.setVisibility(View.VISIBLE);
                // Tags wrap within the screen width less 24dp; for example, a 1080px screen at 3x
                // density leaves 1080 minus 72, which is 1008px.
                int padding = SystemUtil.dip2px(getApplicationContext(), 24);
                int scrrenW = ECPApplication.SCREEN_W - padding;

                vTagView.setLayoutWidth(scrrenW);
                List<BaseInfo<JSONObject>> infoList = new ArrayList<BaseInfo<JSONObject>>();
                // Each comma-separated item becomes a tag whose id is its index; for example,
                // "a,b" gives ids "0" and "1" with names a and b.
                for (int i = 0; i < items.length; i++) {
                    JSONObject json = new JSONObject();
                    try {
                        json.putOpt("name", items[i]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    BaseInfo<JSONObject> baseInfo = new BaseInfo<JSONObject>(i + "", json);
                    infoList.add(baseInfo);
                }

                vTagView.setDataSource(infoList);
            } else {
                vTagView.setVisibility(View.GONE);
            }

            // Clearing first matters because onRestart reloads into the same layout; without it,
            // the stages would be appended a second time.
            vMovementLayout.removeAllViews();
            showMovement(info.optJSONArray("actionlist"));

            mCanComment = info.optInt("can_comment");
            mCourseStatus = info.optInt("course_status");

            // The edit action is offered only while the status is 0; statuses 3 and 1 hide it.
            if (mCourseStatus == 0) {
                vStart.setText("点击开始训练");
                vEdit.setText("编辑");
                vEdit.setVisibility(View.VISIBLE);
            } else if (mCourseStatus == 3) {
                vStart.setText("点击结束课程");
                vEdit.setVisibility(View.GONE);
            } else if (mCourseStatus == 1) {
                vStart.setText("课程结束，去评价");
                vEdit.setVisibility(View.GONE);

                if (mCanComment == 0) {
                    vStart.setText("已评价，点击修改");
                }
            }

        }
    }

    /**
     * Adds one stage view for each entry of actionlist; a missing or empty array leaves the layout
     * empty.
     */
    private void showMovement(JSONArray actionList) {
        if (actionList != null && actionList.length() != 0) {
            for (int i = 0; i < actionList.length(); i++) {
                JSONObject item = actionList.optJSONObject(i);
                View child = createStageView(item);
                // Entries that are not JSON objects produce a null view and are skipped.
                if (child != null) {
                    vMovementLayout.addView(child);
                }
            }

        }
    }

    public View createStageView(JSONObject info) {
        View view = null;
        if (info != null) {
            view = View.inflate(getApplicationContext(), R.layout.item_course_stage, null);
            // These locals shadow the activity fields of the same name and point into the inflated
            // stage item, not into the screen header.
            TextView vTitle = (TextView) view.findViewById(R.id.title);
            LinearLayout vMovementLayout = (LinearLayout) view.findViewById(R.id.movement_layout);

            vTitle.setText(info.optString("name"));

            // Each object in items becomes one movement row inside this stage; null or non-object
            // entries are skipped.
            JSONArray items = info.optJSONArray("items");
            if (items != null && items.length() > 0) {
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    View child = createMovementView(item);
                    if (child != null) {
                        vMovementLayout.addView(child);
                    }
                }
            }
        }
        return view;
    }

    public View createMovementView(JSONObject info) {
        View view = null;

        if (info != null) {
            view = View.inflate(mContext, R.layout.item_edit_movement, null);
            TextView vName = (TextView) view.findViewById(R.id.name);
            ImageView clearBtn = (ImageView) view.findViewById(R.id.clear);
            // Hiding the clear button leaves the row display-only on this screen.
            clearBtn.setVisibility(View.GONE);
            vName.setText(info.optString("name"));
        }

        return view;
    }


    private void getDetail(String courseId) {
        // The loading dialog lives inside the listener: it is created in onPreExecute and
        // dismissed on success or error. On success, showDetail runs before the dismiss, so a null
        // result finishes the activity first.
        NormalManager.instance().getCourseDetail(courseId, new ContentListener<JSONObject>() {
            private Dialog vLoadingDialog = null;

            @Override
            public void onPreExecute() {
                vLoadingDialog = DialogUtil.createLoadingDialog(CourseDetailActivity.this);
            }

            @Override
            public void onSuccess(JSONObject result) {
                showDetail(result);

                if (vLoadingDialog != null) {
                    vLoadingDialog.dismiss();
                }
            }

            @Override
            public void onError(String errMsg) {
                if (vLoadingDialog != null) {
                    vLoadingDialog.dismiss();
                }

                UIUtil.showShortMessage(errMsg);
            }


        });
    }


}
