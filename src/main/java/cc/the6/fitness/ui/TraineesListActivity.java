/*
 * Shows a paged, pull-to-refresh list of trainees, fetched through NormalManager.getTraineesList
 * and drawn by the inner InfoListAdapter. getInfoList is the only loading path. init calls it
 * once, the scroll listener calls it near the end of the list, and the refresh listener calls it
 * after setting mCurPage back to 1. Those callers and the request callbacks share mCurPage,
 * mTotalPage, mInfoList and isLoading, and isLoading keeps at most one request running. The
 * optional "DATE" extra decides whether a row tap opens the trainee detail or the course editor
 * for that date.
 */
package cc.the6.fitness.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.the6.fitness.R;
import cc.the6.fitness.controller.NormalManager;
import cc.the6.fitness.imageLoad.ImageLoader;
import cc.the6.fitness.module.ResultInfo;
import cc.the6.fitness.request.ContentListener;
import cc.the6.fitness.utils.PublicFunction;
import cc.the6.fitness.utils.UIUtil;
import cc.the6.fitness.widget.PublicDialog;

import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.StringUtil;

import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONObject;

/**
 * 学员列表.
 */
public class TraineesListActivity extends BaseActivity {

    private ListView vList;
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private ImageView vBack = null;
    private TextView vTitle = null;
    private TextView vAdd = null;

    /**
     * Next page to request, starting at 1. It rises by one after each successful page, so after
     * the last page it equals mTotalPage + 1 and scrolling stops asking for more.
     */
    private int mCurPage = 1;
    /**
     * Starts at 1 so the first request passes the scroll check before any server count is known.
     */
    private int mTotalPage = 1;
    private InfoListAdapter mAdapter = null;
    /**
     * Null when the caller sends no "DATE" extra, and that null sends row taps to the detail
     * screen.
     */
    private DateTime mDateTime;
    /**
     * Null until the first page arrives. It then holds the list object from the result, and later
     * pages are appended to that same object.
     */
    private List<JSONObject> mInfoList = null;

    /**
     * Set in onPreExecute and cleared in both onSuccess and onError. While it is true, getInfoList
     * does nothing, so the many scroll events during one request send no duplicates.
     */
    boolean isLoading = false;

    public TraineesListActivity() {
        super(R.layout.activity_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * setListeners and init use every view found here, so this must run before them.
     */
    @Override
    protected void findViews() {
        vBack = (ImageView) findViewById(R.id.back);
        vList = findView(R.id.list);
        vSwipeRefreshLayout = findView(R.id.swipe_container);
        vTitle = findView(R.id.title);
        vAdd = findView(R.id.right_txt);
    }

    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        vAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(NewTraineeActivity.class);
            }
        });

        // Loads more once the last visible row is within five of the end. Example: 20 rows, first
        // visible 10, 6 visible gives 16 >= 15, so page mCurPage is requested while mCurPage <=
        // mTotalPage. The totalItemCount > 0 test matters because an empty list would always pass,
        // since 0 >= -5.
        vList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0) {
                    if (firstVisibleItem + visibleItemCount >= totalItemCount - 5 && mCurPage <= mTotalPage) {
                        getInfoList();
                    }
                }
            }
        });

        // Only the counter is reset here. If a request is already running, getInfoList returns at
        // once, and that request's onSuccess sees the changed page and starts over from page 1.
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                mCurPage = 1;
                getInfoList();
            }
        });
    }

    @Override
    protected void init() {
        vTitle.setText("学员列表");
        vAdd.setText("添加");
        vAdd.setVisibility(View.VISIBLE);
        mDateTime = (DateTime) getIntent().getSerializableExtra("DATE");
        // mInfoList is still null at this point; rows arrive later through setDataSource.
        mAdapter = new InfoListAdapter(this, mInfoList);
        vList.setAdapter(mAdapter);
        getInfoList();
    }

    /**
     * Requests page mCurPage. Page 1 replaces mInfoList and any later page is appended to it.
     * Calls made while isLoading is set are dropped, not queued.
     */
    private void getInfoList() {
        if (!isLoading) {
            NormalManager.instance().getTraineesList(mCurPage, new ContentListener<ResultInfo<JSONObject>>() {
                private Dialog vLoadingDialog = null;
                // Page number fixed when this listener is built, so onSuccess can detect a refresh
                // that changed mCurPage while the request ran.
                private int mPage = mCurPage;

                @Override
                public void onPreExecute() {
                    isLoading = true;
                    if (mCurPage == 1 && (mInfoList == null || mInfoList.size() == 0)) {
                        vSwipeRefreshLayout.setRefreshing(true);
                    }
                    vSwipeRefreshLayout.setRefreshing(true);
                }

                @Override
                public void onSuccess(ResultInfo<JSONObject> result) {
                    // 刷新时页码已重置：丢弃这一页，重新请求第一页
                    if (mPage != mCurPage) {
                        // Must be cleared before the recursive call, or getInfoList would ignore
                        // it.
                        isLoading = false;
                        getInfoList();
                        return;
                    }
                    if (result != null) {
                        mTotalPage = result.getTotalPage();
                        // A null or empty list is also replaced, since there is nothing to append
                        // to.
                        if (mCurPage == 1 || mInfoList == null || mInfoList.size() == 0) {
                            mInfoList = result.getInfoList();
                        } else {
                            mInfoList.addAll(result.getInfoList());
                        }
                        mAdapter.setDataSource(mInfoList);
                        // Advanced only when a result arrives. After an error or a null result,
                        // the next scroll near the end asks for the same page again.
                        mCurPage++;
                    }

                    if (vLoadingDialog != null) {
                        vLoadingDialog.dismiss();
                    }

                    isLoading = false;
                    vSwipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onError(String msg) {
                    if (vLoadingDialog != null) {
                        vLoadingDialog.dismiss();
                    }

                    isLoading = false;
                    vSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Builds trainee rows from server JSONObjects. initView stores each row's child views in a
     * ViewHolder, and bindView fills them and sets the row's click actions.
     */
    public class InfoListAdapter extends EfficientAdapter<JSONObject> {
        InfoListAdapter(Activity activity, List<JSONObject> dataList) {
            super(activity, dataList);
        }

        @Override
        protected int getItemLayout() {
            return R.layout.item_trainees;
        }

        /**
         * Stores the holder under the keyed tag R.id.tag_view, the same key bindView reads it back
         * from.
         */
        @Override
        protected void initView(View v) {
            if (v.getTag() == null) {
                ViewHolder holder = new ViewHolder();
                holder.vAvatarName = (TextView) v.findViewById(R.id.name_avatar);
                holder.vAvatar = (ImageView) v.findViewById(R.id.avatar);
                holder.vName = (TextView) v.findViewById(R.id.name);
                holder.vAge = (TextView) v.findViewById(R.id.age);
                holder.vSex = (ImageView) v.findViewById(R.id.sex);
                holder.vAddCourse = (TextView) v.findViewById(R.id.add_course);
                holder.vNotice = (ImageView) v.findViewById(R.id.notice);

                holder.vLastTime = (TextView) v.findViewById(R.id.last_time);
                holder.vFinishCount = (TextView) v.findViewById(R.id.finish_count);
                holder.vTotalCount = (TextView) v.findViewById(R.id.total_count);
                holder.vUnAddCount = (TextView) v.findViewById(R.id.un_add_count);
                holder.vLimitTime = (TextView) v.findViewById(R.id.limit_time);

                v.setTag(R.id.tag_view, holder);
            }
        }

        /**
         * optString and optInt return "" and 0 for missing keys. A missing field therefore shows
         * blank, and a missing sex counts as not 2.
         */
        @Override
        protected void bindView(View view, final JSONObject info, int position) {
            final ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view);

            if (info != null) {
                String name = info.optString("name");
                int sex = info.optInt("sex");
                String avatar = info.optString("headpic");

                // With no picture URL, the name stands in for the avatar: red text when sex is 2,
                // blue otherwise. Each branch sets both views' visibility, so a recycled row never
                // keeps the wrong one.
                if (StringUtil.isEmpty(avatar)) {
                    holder.vAvatar.setVisibility(View.GONE);
                    holder.vAvatarName.setVisibility(View.VISIBLE);
                    holder.vAvatarName.setText(name);
                    if (sex == 2) {
                        holder.vAvatarName.setTextColor(getResources().getColor(R.color.main_red));
                    } else {
                        holder.vAvatarName.setTextColor(getResources().getColor(R.color.main_blue));
                    }
                } else {
                    holder.vAvatar.setVisibility(View.VISIBLE);
                    holder.vAvatarName.setVisibility(View.GONE);
                    ImageLoader.instance().displayRoundedImage(holder.vAvatar, avatar);
                }
                holder.vName.setText(name);
                holder.vAge.setText(info.optString("age"));
                if (sex == 2) {
                    holder.vSex.setImageResource(R.mipmap.ic_girl);
                } else {
                    holder.vSex.setImageResource(R.mipmap.ic_boy);
                }
                final String lastClassDay = info.optString("last_class_day");
                holder.vLastTime.setText(lastClassDay);
                // Each label is three characters, then "\r\n" and the value. The range runs from
                // index 3 to the end: for "已上课\r\n12" (length 7) that is 3 to 7, covering the line
                // break and "12".
                String finishStr = "已上课\r\n" + info.optString("already_class");
                PublicFunction.setTextViewMultiColor(holder.vFinishCount, finishStr, 3, finishStr.length(), getColor(R.color.black0));

                String totalStr = "总课时\r\n" + info.optString("total_class");
                PublicFunction.setTextViewMultiColor(holder.vTotalCount, totalStr, 3, totalStr.length(), getColor(R.color.black0));

                String unAddStr = "未排课\r\n" + info.optString("remain_class");
                PublicFunction.setTextViewMultiColor(holder.vUnAddCount, unAddStr, 3, unAddStr.length(), getColor(R.color.black0));

                String limitStr = "有效期\r\n" + info.optString("validity_date");
                PublicFunction.setTextViewMultiColor(holder.vLimitTime, limitStr, 3, limitStr.length(), getColor(R.color.black0));

                // Final so this row's click listeners keep this id. The listeners are replaced on
                // every bind, so a recycled row gets its new data's id.
                final String traineeID = info.optString("student_id");
                holder.vAddCourse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplicationContext(), EditCourseActivity.class);
                        intent.putExtra("time", lastClassDay);
                        intent.putExtra("DATE", mDateTime);
                        intent.putExtra("id", traineeID);
                        startActivity(intent);
                    }
                });

                if (info.optInt("need_alert") == 1) {
                    holder.vNotice.setVisibility(View.VISIBLE);
                    holder.vNotice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final PublicDialog dialog = new PublicDialog(TraineesListActivity.this, "确定提醒该学员来上课？", "提醒", "不提醒");
                            dialog.setOkBtnClicklistener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dialog closes right after the call is sent, without
                                    // waiting. The server's reply or error text appears later as a
                                    // short message.
                                    NormalManager.instance().noticeTrainee(traineeID, new ContentListener<String>() {
                                        @Override
                                        public void onPreExecute() {

                                        }

                                        @Override
                                        public void onSuccess(String result) {
                                            UIUtil.showShortMessage(result);
                                        }

                                        @Override
                                        public void onError(String msg) {
                                            UIUtil.showShortMessage(msg);
                                        }
                                    });
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                    });
                } else {
                    holder.vNotice.setVisibility(View.GONE);
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without a date the row opens the trainee detail. With one it opens the
                        // course editor, passing the same three extras as the add-course button.
                        if (mDateTime == null) {
                            Intent intent = new Intent(getApplicationContext(), TraineeDetailActivity.class);
                            intent.putExtra("id", traineeID);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getApplicationContext(), EditCourseActivity.class);
                            intent.putExtra("DATE", mDateTime);
                            intent.putExtra("time", lastClassDay);
                            intent.putExtra("id", traineeID);
                            startActivity(intent);
                        }
                    }
                });
            }
        }

        private class ViewHolder {
            private TextView vName;
            private TextView vAvatarName;
            private ImageView vAvatar;
            private TextView vAge;
            private ImageView vSex;
            private TextView vAddCourse;
            private ImageView vNotice;

            private TextView vLastTime;
            private TextView vFinishCount;
            private TextView vTotalCount;
            private TextView vUnAddCount;
            private TextView vLimitTime;
        }
    }
}
