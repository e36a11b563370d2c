/*
 * Lets a user rate a course with free text and tags, optionally prefilled from the launching
 * intent. init reads the course id, a comma-separated list of earlier chosen tags and earlier
 * text. showCommentTag then merges those tags into the tag list from NormalManager and marks them
 * selected in the TagView. Tapping the commit text calls comment, which joins the selected tag ids
 * with commas and sends them with the text. The screen closes on success.
 */
package cc.the6.fitness.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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

public class CourseCommentActivity extends BaseActivity {

    @Bind(R.id.back)
    ImageView vBack = null;
    @Bind(R.id.title)
    TextView vTitle = null;
    @Bind(R.id.right_txt)
    TextView vCommit = null;
    @Bind(R.id.content)
    TextView vContent = null;
    @Bind(R.id.tag_layout)
    TagView vTagView = null;

    /**
     * Course id from the "id" extra, sent unchanged with the comment.
     */
    private String mCourseId;

    public CourseCommentActivity() {
        super(R.layout.activity_course_comment);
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

        vCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                comment();
            }
        });

    }

    @Override
    protected void init() {

        vTitle.setText("课程评价");

        vCommit.setText("提交");
        // showCommentTag later sets type 1, so this 0 does not last past init.
        vTagView.setShowType(0);

        Intent intent = getIntent();
        mCourseId = intent.getStringExtra("id");
        String strTag = intent.getStringExtra("list");
        String content = intent.getStringExtra("info");

        if (!StringUtil.isEmpty(content)) {
            vContent.setText(content);
        }

        List<BaseInfo<JSONObject>> mTags = null;

        // Empty pieces are skipped, so "a,,b" gives two tags. Each tag wraps its name twice: as
        // BaseInfo's first argument and as the "name" field of its JSON.
        if (!StringUtil.isEmpty(strTag)) {
            mTags = new ArrayList<>();
            String[] tags = strTag.split(",");
            for (int i = 0; i < tags.length; i++) {
                String name = tags[i];
                if (!StringUtil.isEmpty(name)) {
                    JSONObject info = new JSONObject();
                    try {
                        info.putOpt("name", name);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    BaseInfo<JSONObject> baseInfo = new BaseInfo<>(name, info);
                    mTags.add(baseInfo);
                }
            }
        }
        // Called even when mTags is null, in which case no tag is preselected.
        showCommentTag(mTags);
    }

    /**
     * 显示评价标签
     */
    private void showCommentTag(List<BaseInfo<JSONObject>> selectedTags) {

        // The tag layout gets the screen width less 24dp, converted to pixels.
        int bank = SystemUtil.dip2px(getApplicationContext(), 24);
        int width = ECPApplication.SCREEN_W - bank;

        vTagView.setLayoutWidth(width);
        vTagView.setShowType(1);

        JSONArray ja = NormalManager.instance().getCourseComment();
        // With no server tags, the whole tag view is hidden and the preselected tags are not shown
        // either.
        if (ja == null || ja.length() == 0) {
            vTagView.setVisibility(View.GONE);
            return;
        }
        List<BaseInfo<JSONObject>> list = new ArrayList<>();
        for (int i = 0; i < ja.length(); i++) {
            String name = ja.optString(i);
            if (!StringUtil.isEmpty(name)) {
                JSONObject info = new JSONObject();
                try {
                    info.putOpt("name", name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                BaseInfo<JSONObject> baseInfo = new BaseInfo<>(name, info);
                list.add(baseInfo);
            }
        }

        // Preselected tags end up at the end of the list, after the server tags.
        if (selectedTags != null) {
            list.removeAll(selectedTags);// 若评价标签中与已经选择的标签中有相同Tag则删除评价标签中的这个目标
            list.addAll(selectedTags);// 再将已经选择的标签加入到评价标签中
        }

        vTagView.setDataSource(list);
        if (selectedTags != null) {
            vTagView.setSelectedData(selectedTags);
        }
    }


    /**
     * 评价课程
     */
    private void comment() {

        // Adds a comma before each non-null, non-empty tag id, then drops the first comma. For ids
        // "a" and "b", this gives ",a,b" and then "a,b". If no id qualifies, tags stays empty.
        List<BaseInfo<JSONObject>> tagList = vTagView.getSelectedData();
        String tags = "";
        BaseInfo<JSONObject> info;
        if (tagList != null && tagList.size() > 0) {
            for (int i = 0; i < tagList.size(); i++) {
                info = tagList.get(i);
                if (info == null) continue;
                String tag = info.getId();
                if (!StringUtil.isEmpty(tag)) {
                    tags += "," + tag;
                }
            }
            if (tags.length() > 1) {
                tags = tags.substring(1);
            }
        }
        String desc = vContent.getText().toString();
        // The request is sent only when there is at least one tag or some text. Otherwise a prompt
        // is shown and nothing is sent.
        if (StringUtil.isEmpty(tags) && StringUtil.isEmpty(desc)) {
            UIUtil.showShortMessage("请填写或选择相关课程评价");
        } else {
            NormalManager.instance().courseComment(mCourseId, tags, desc, new ContentListener<String>() {

                // Belongs to this one request. It is created in onPreExecute and dismissed on
                // either outcome.
                private Dialog vLoadingDialog = null;

                @Override
                public void onPreExecute() {
                    vLoadingDialog = DialogUtil.createLoadingDialog(CourseCommentActivity.this);
                }

                @Override
                public void onSuccess(String s) {
                    if (vLoadingDialog != null) {
                        vLoadingDialog.dismiss();
                    }
                    // On success the screen closes first, then the server's message is shown.
                    finish();
                    UIUtil.showShortMessage(s);
                }

                @Override
                public void onError(String msg) {
                    if (vLoadingDialog != null) {
                        vLoadingDialog.dismiss();
                    }
                    UIUtil.showShortMessage(msg);
                }
            });
        }
    }
}
