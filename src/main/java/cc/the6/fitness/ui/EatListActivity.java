/*
 * Lists eating plans page by page, with pull-to-refresh and loading that starts before the end of
 * the list is reached. getInfoList requests page mCurPage. Its listener either replaces the list
 * (page 1) or appends to it, then advances mCurPage and stores the total page count that stops
 * further loads. isLoading keeps one request in flight at a time across init, the scroll listener
 * and the refresh listener. Tapping a row opens its url in UrlActivity.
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
import cc.the6.fitness.module.ResultInfo;
import cc.the6.fitness.request.ContentListener;

import cn.yohoutils.EfficientAdapter;

import java.util.List;

import org.json.JSONObject;

public class EatListActivity extends BaseActivity {
    private SwipeRefreshLayout vSwipeRefreshLayout;
    private ListView vList;

    private ImageView vBack = null;
    private TextView vTitle = null;

    /**
     * mCurPage is the next page to request, starting at 1; once it exceeds mTotalPage, the scroll
     * listener stops loading.
     */
    private int mCurPage = 1;
    private int mTotalPage = 1;

    private InfoListAdapter mAdapter = null;
    private List<JSONObject> mInfoList = null;

    /**
     * True while a request is in flight; getInfoList returns early while it is set.
     */
    boolean isLoading = false;

    public EatListActivity() {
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
        vList.setDivider(null);
        vSwipeRefreshLayout = findView(R.id.swipe_container);
        vTitle = findView(R.id.title);
    }

    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        vList.setOnScrollListener(new ListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads when the last visible row is within 5 of the end; for example, 20 items
                // with 6 rows visible from row 10 give 16, which is at least 15. With mTotalPage
                // 3, loading page 3 leaves mCurPage at 4, and no further calls follow.
                if (totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= (totalItemCount - 5)) && mCurPage <= mTotalPage) {
                    getInfoList();
                }
            }
        });

        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the next success replace the list instead of appending
                // to it. If a request is already running, the isLoading guard drops this call, and
                // the running request asks for page 1 when it returns.
                mCurPage = 1;
                getInfoList();
            }
        });
    }

    @Override
    protected void init() {
        vTitle.setText("饮食计划");

        // mInfoList is still null here; the adapter gets its data later through setDataSource.
        mAdapter = new InfoListAdapter(this, mInfoList);
        vList.setAdapter(mAdapter);

        getInfoList();
    }

    private void getInfoList() {
        if (isLoading) {
            return;
        }

        NormalManager.instance().getEatList(mCurPage, new ContentListener<ResultInfo<JSONObject>>() {
            private Dialog vLoadingDialog = null;
            // Records the page this request was made for, so a refresh that happens meanwhile can
            // be detected when it returns.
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

                    // Page 1, or an empty or missing list, replaces the list with the result's
                    // list; later pages are appended to the list held so far.
                    if (mCurPage == 1 || mInfoList == null || mInfoList.size() == 0) {
                        mInfoList = result.getInfoList();
                    } else {
                        mInfoList.addAll(result.getInfoList());
                    }
                    mAdapter.setDataSource(mInfoList);

                    // Advanced only on a non-null result, so a null result leaves the same page to
                    // be requested again.
                    mCurPage++;
                }

                if (vLoadingDialog != null) {
                    vLoadingDialog.dismiss();
                }

                isLoading = false;
                vSwipeRefreshLayout.setRefreshing(false);
            }

            // On error, the page is not advanced, so the next scroll or refresh asks for the same
            // page again.
            @Override
            public void onError(String errMsg) {
                if (vLoadingDialog != null) {
                    vLoadingDialog.dismiss();
                }

                isLoading = false;

                vSwipeRefreshLayout.setRefreshing(false);
            }


        });
    }


    /**
     * Renders one row per plan showing name and desc; clicking a row opens that plan's url.
     */
    public class InfoListAdapter extends EfficientAdapter<JSONObject> {

        InfoListAdapter(Activity context, List<JSONObject> list) {
            super(context, list);
        }

        @Override
        protected int getItemLayout() {
            return R.layout.item_eat;
        }

        @Override
        protected void initView(View view) {
            if (view.getTag() == null) {
                ViewHolder holder = new ViewHolder();
                holder.vName = (TextView) view.findViewById(R.id.name);
                holder.vDesc = (TextView) view.findViewById(R.id.desc);

                // The holder is stored under the R.id.tag_view key, which bindView reads back.
                view.setTag(R.id.tag_view, holder);
            }
        }

        @Override
        protected void bindView(View view, final JSONObject info, int position) {
            // Relies on initView having stored a holder under this same key.
            ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view);

            if (info != null) {
                holder.vName.setText(info.optString("name"));
                holder.vDesc.setText(info.optString("desc"));

                // The listener is set on every bind, so the row opens the url of the item it was
                // last bound to.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplicationContext(), UrlActivity.class);
                        intent.putExtra("url", info.optString("url"));
                        startActivity(intent);
                    }
                });

            }
        }

        private class ViewHolder {
            private TextView vName, vDesc;
        }

    }


}
