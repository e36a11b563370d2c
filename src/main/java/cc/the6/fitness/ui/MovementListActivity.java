/*
 * Shows the movements of one category as a list with endless scrolling and pull-to-refresh. init
 * parses the category JSON from the intent, sets the title and requests page 1. Later pages are
 * requested by the scroll listener, and a refresh restarts from page 1. getInfoList is the only
 * entry point for requests. Its listener shares mCurPage, mTotalPage, mInfoList and isLoading with
 * the activity, so only one request is in flight at a time. Tapping a row opens
 * MovementDetailActivity for that row's action_id.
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

import cn.yohoutils.EfficientAdapter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MovementListActivity extends BaseActivity {

    private ImageView vBack = null;
    private ListView vList;
    private TextView vTitle = null;
    private TextView vAdd = null;

    private SwipeRefreshLayout vSwipeRefreshLayout;

    private JSONObject mCategoryInfo;
    /**
     * Number of the next page to request. It starts at 1, goes up by one after each successful
     * page, and is reset to 1 by a refresh.
     */
    private int mCurPage = 1;
    /**
     * Total page count from the latest response. The starting value of 1 allows the first request.
     */
    private int mTotalPage = 1;
    private InfoListAdapter mAdapter = null;
    private List<JSONObject> mInfoList = null;

    /**
     * True from a request's onPreExecute until it succeeds or fails. While true, getInfoList sends
     * nothing, so scroll events arriving during a load are ignored.
     */
    boolean isLoading = false;

    public MovementListActivity() {
        super(R.layout.activity_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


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
                // 返回按钮
                finish();
            }
        });

        vAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(NewTraineeActivity.class);
            }
        });


        vList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads more once the last visible row is within five rows of the end. For
                // example, with 20 rows, first 12 and 4 visible, 16 >= 15 triggers a request if
                // mCurPage <= mTotalPage. After page 1 of 1, mCurPage becomes 2 and requests stop.
                if (totalItemCount > 0) {
                    //判断是否接近列表底部
                    if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 5)) {
                        //下一页
                        if (mCurPage <= mTotalPage) {
                            getInfoList();
                        }
                    }
                }
            }
        });

        // Resets to page 1. If a load is already running, getInfoList does nothing here, and that
        // running request then re-requests page 1 when it sees the changed page number.
        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mCurPage = 1;
                getInfoList();
            }
        });

    }

    @Override
    protected void init() {
        // The "info" extra is a category as a JSON string. Its "name" goes into the title and its
        // "category_id" into every list request.
        String info = getIntent().getStringExtra("info");
        try {
            mCategoryInfo = new JSONObject(info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        vTitle.setText("动作列表-" + mCategoryInfo.optString("name"));
        mAdapter = new InfoListAdapter(this, mInfoList);
        vList.setAdapter(mAdapter);
        getInfoList();
    }

    private void getInfoList() {
        if (!isLoading) {
            NormalManager.instance().getMovementListByID("0", mCategoryInfo.optString("category_id"), null,
                    mCurPage, new ContentListener<ResultInfo<JSONObject>>() {
                private Dialog vLoadingDialog = null;
                // Captures the page this request was sent for. For example, a request for page 3
                // is in flight, the user refreshes and mCurPage becomes 1. When page 3 arrives, 3
                // != 1, so it is dropped and page 1 is fetched instead.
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
                        isLoading = false;
                        getInfoList();
                        return;
                    }
                    if (result != null) {
                        mTotalPage = result.getTotalPage();
                        // Page 1, or an empty or missing list, replaces the data so a refresh
                        // starts over. Other pages are appended to the existing list.
                        if (mCurPage == 1 || mInfoList == null || mInfoList.size() == 0) {
                            mInfoList = result.getInfoList();
                        } else {
                            mInfoList.addAll(result.getInfoList());
                        }
                        mAdapter.setDataSource(mInfoList);
                        // Advanced only on success, so a failed or null result leaves the same
                        // page to be requested again on the next scroll.
                        mCurPage++;
                    }
                    if (vLoadingDialog != null) {
                        vLoadingDialog.dismiss();
                    }
                    isLoading = false;
                    vSwipeRefreshLayout.setRefreshing(false);
                }

                // The page number is left unchanged, so the next scroll near the bottom retries
                // the same page.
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
     * Builds each row from a movement JSON object: a rounded cover image, name and description.
     * The row layout comes from getItemLayout, and initView and bindView share one holder per row
     * view.
     */
    public class InfoListAdapter extends EfficientAdapter<JSONObject> {

        public InfoListAdapter(Activity activity, List<JSONObject> dataList) {
            super(activity, dataList);
        }

        @Override
        protected int getItemLayout() {
            return R.layout.item_movement_category;
        }

        @Override
        protected void initView(View v) {
            // The holder is stored under the R.id.tag_view key. bindView reads it back with the
            // same key, so the two calls must keep using that key.
            if (v.getTag() == null) {
                ViewHolder holder = new ViewHolder();
                holder.vThumb = (ImageView) v.findViewById(R.id.thumb);
                holder.vName = (TextView) v.findViewById(R.id.name);
                holder.vDesc = (TextView) v.findViewById(R.id.desc);
                holder.vFav = (ImageView) v.findViewById(R.id.fav);

                v.setTag(R.id.tag_view, holder);
            }
        }

        @Override
        protected void bindView(View view, final JSONObject info, int position) {
            ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view);
            if (info != null) {
                String coverUrl = info.optString("cover_image");
                ImageLoader.instance().displayRoundedImage(holder.vThumb, coverUrl);
                holder.vName.setText(info.optString("name"));
                holder.vDesc.setText(info.optString("desc"));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the row's action_id as the "id" extra, which
                        // MovementDetailActivity.init reads to load the movement.
                        Intent intent = new Intent(getApplicationContext(), MovementDetailActivity.class);
                        intent.putExtra("id", info.optString("action_id"));
                        startActivity(intent);
                    }
                });
            }
        }

        //优化listView显示
        private class ViewHolder {
            private ImageView vThumb;
            private TextView vName;
            private TextView vDesc;
            private ImageView vFav;
        }
    }
}
