/*
 * Fragment form of the trainee list. onCreateView inflates the layout, hides the back button, sets
 * the header, wires the scroll, refresh and add listeners, attaches InfoListAdapter and starts the
 * first load. getInfoList fetches pages through NormalManager.getTraineesList, and the listeners
 * and request callbacks share mCurPage, mTotalPage, mInfoList and isLoading. A row tap always
 * opens the trainee detail. The add-course button opens the course editor with no date extra.
 */
package cc.the6.fitness.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import org.json.JSONObject;

/**
 * 学员列表页Fragment
 */
public class TraineesListFragment extends BaseFragment {
    private ListView vList;
    private SwipeRefreshLayout vSwipeRefreshLayout;

    /**
     * 1-based page to ask for next. It goes past mTotalPage once the final page is in, which ends
     * scroll-driven loading.
     */
    private int mCurPage = 1;
    /**
     * Replaced by each response's page count. The starting 1 lets the first request through.
     */
    private int mTotalPage = 1;
    private InfoListAdapter mAdapter = null;
    /**
     * Null before the first response. After that it is the result's own list object, which later
     * pages are added to.
     */
    private List<JSONObject> mInfoList = null;

    /**
     * Set in onPreExecute and cleared by both callbacks. getInfoList ignores calls while it is
     * set.
     */
    boolean isLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trainees_list, container, false);
        ImageView vBack = (ImageView) view.findViewById(R.id.back);
        // INVISIBLE, unlike GONE, keeps the button's space in the header layout.
        vBack.setVisibility(View.INVISIBLE);
        TextView vTitle = (TextView) view.findViewById(R.id.title);
        vTitle.setText("我的学员");
        final TextView vAdd = (TextView) view.findViewById(R.id.right_txt);
        vAdd.setText("添加");
        vAdd.setVisibility(View.VISIBLE);

        vList = (ListView)view.findViewById(R.id.list);
        vSwipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_container);

        // Triggers within five rows of the end. With 30 rows, first visible 22 and 4 visible, 26
        // >= 25 fires a request. The totalItemCount check stops an empty list from passing, since
        // 0 >= -5. isLoading absorbs the repeated calls that come while that request runs.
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

        // A refresh during a load changes only the counter. The running request's onSuccess sees
        // the mismatch and fetches page 1.
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                mCurPage = 1;
                getInfoList();
            }
        });

        vAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(NewTraineeActivity.class);
            }
        });

        // Built over a null list; data comes later through setDataSource.
        mAdapter = new InfoListAdapter(getActivity(), mInfoList);
        vList.setAdapter(mAdapter);

        getInfoList();
        return view;
    }

    /**
     * Fetches page mCurPage, replacing mInfoList on page 1 and appending otherwise. The request is
     * skipped entirely while isLoading is true.
     */
    private void getInfoList() {
        if (!isLoading) {
            NormalManager.instance().getTraineesList(mCurPage, new ContentListener<ResultInfo<JSONObject>>() {
                private Dialog vLoadingDialog = null;
                // Snapshot of the requested page, compared with mCurPage when the response
                // arrives.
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
                        // Cleared first so the restart below isn't swallowed by the isLoading
                        // guard.
                        isLoading = false;
                        getInfoList();
                        return;
                    }
                    if (result != null) {
                        mTotalPage = result.getTotalPage();
                        // Append only when earlier pages exist; a null or empty list is replaced.
                        if (mCurPage == 1 || mInfoList == null || mInfoList.size() == 0) {
                            mInfoList = result.getInfoList();
                        } else {
                            mInfoList.addAll(result.getInfoList());
                        }
                        mAdapter.setDataSource(mInfoList);
                        // Not advanced on error, so the same page is retried on the next near-end
                        // scroll.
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
     * Same row binding as the activity's adapter. The differences: rows always open the detail
     * screen, and the add-course intent carries no date.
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
         * Caches the child views in a holder under tag key R.id.tag_view, which bindView reads
         * back.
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
         * Missing keys read as "" or 0, so absent fields show blank, and any sex other than 2 gets
         * the blue text and boy icon.
         */
        @Override
        protected void bindView(View view, final JSONObject info, int position) {
            final ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view);

            if (info != null) {
                String name = info.optString("name");
                int sex = info.optInt("sex");
                String avatar = info.optString("headpic");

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
                // The range starts at index 3, right after the three-character label. For
                // "总课时\r\n8" (length 6) it covers indices 3 to 6: the line break and "8".
                String finishStr = "已上课\r\n" + info.optString("already_class");
                PublicFunction.setTextViewMultiColor(holder.vFinishCount, finishStr, 3, finishStr.length(),
                        getResources().getColor(R.color.black0));

                String totalStr = "总课时\r\n" + info.optString("total_class");
                PublicFunction.setTextViewMultiColor(holder.vTotalCount, totalStr, 3, totalStr.length(),
                        getResources().getColor(R.color.black0));

                String unAddStr = "未排课\r\n" + info.optString("remain_class");
                PublicFunction.setTextViewMultiColor(holder.vUnAddCount, unAddStr, 3, unAddStr.length(),
                        getResources().getColor(R.color.black0));

                String limitStr = "有效期\r\n" + info.optString("validity_date");
                PublicFunction.setTextViewMultiColor(holder.vLimitTime, limitStr, 3, limitStr.length(),
                        getResources().getColor(R.color.black0));

                // Final so the click listeners made for this row keep its id. Every bind replaces
                // those listeners.
                final String traineeID = info.optString("student_id");
                holder.vAddCourse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), EditCourseActivity.class);
                        intent.putExtra("time", lastClassDay);
                        intent.putExtra("id", traineeID);
                        startActivity(intent);
                    }
                });

                // The bell and its confirmation dialog appear only when need_alert is 1.
                if (info.optInt("need_alert") == 1) {
                    holder.vNotice.setVisibility(View.VISIBLE);
                    holder.vNotice.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final PublicDialog dialog = new PublicDialog(getActivity(), "确定提醒该学员来上课？", "提醒", "不提醒");
                            dialog.setOkBtnClicklistener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Sent without waiting; the dialog closes at once, and the
                                    // result text shows later as a short message.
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

                // Reads student_id from info again, the same value as traineeID.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), TraineeDetailActivity.class);
                        intent.putExtra("id", info.optString("student_id"));
                        startActivity(intent);
                    }
                });
            }
        }

        /**
         * Per-row view cache filled once by initView.
         */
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
