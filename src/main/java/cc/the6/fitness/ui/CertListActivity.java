/*
 * Lists the user's certificates, fetched page by page through UserManager: mCurPage is the next
 * page to ask for, page 1 replaces the data and later pages append, scrolling near the end loads
 * more and pull-to-refresh restarts at page 1. init only builds the adapter; the first load and
 * each later reload come from onResume, so the list is fetched again whenever the user returns,
 * for example from NewCertActivity. Tapping a row opens its "url" in UrlActivity.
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
import cc.the6.fitness.controller.UserManager;
import cc.the6.fitness.imageLoad.ImageLoader;
import cc.the6.fitness.module.ResultInfo;
import cc.the6.fitness.request.ContentListener;

import cn.yohoutils.EfficientAdapter;

import java.util.List;

import org.json.JSONObject;

public class CertListActivity extends BaseActivity {
    private ImageView vBack = null;
    private ListView vList;
    private TextView vTitle = null;
    private TextView vAddNew = null;
    private SwipeRefreshLayout vSwipeRefreshLayout;

    private int mCurPage = 1;
    private int mTotalPage = 1;

    private InfoListAdapter mAdapter = null;
    private List<JSONObject> mInfoList = null;

    /**
     * Guards against parallel requests; getInfoList does nothing while it is set.
     */
    boolean isLoading = false;

    public CertListActivity() {
        super(R.layout.activity_list);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViews() {
        vBack = (ImageView) findViewById(R.id.back);
        // The right-hand text view of the shared activity_list layout is relabelled here to act as
        // the add button.
        vAddNew = (TextView) findViewById(R.id.right_txt);
        vAddNew.setText("添加证书");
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
        vAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(NewCertActivity.class);
            }
        });
        vList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Requests the next page once the last visible row is within 5 of the end and
                // pages remain, that is while mCurPage <= mTotalPage.
                if (totalItemCount > 0
                        && (firstVisibleItem + visibleItemCount) >= (totalItemCount - 5)
                        && mCurPage <= mTotalPage)
                    getInfoList();
            }
        });

        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Same reset as onResume: the next response replaces the list rather than
                // extending it.
                mCurPage = 1;
                getInfoList();
            }

        });
    }

    @Override
    protected void init() {
        vTitle.setText("我的证书");
        // No request here; onResume, which runs after onCreate, does the first load.
        mAdapter = new InfoListAdapter(this, mInfoList);
        vList.setAdapter(mAdapter);

    }

    public class InfoListAdapter extends EfficientAdapter<JSONObject> {

        InfoListAdapter(Activity activity, List<JSONObject> dataList) {
            super(activity, dataList);
        }

        @Override
        protected int getItemLayout() {
            return R.layout.item_cert;
        }

        @Override
        protected void initView(View v) {
            if (null == v.getTag()) {
                ViewHolder holder = new ViewHolder();
                holder.vName = (TextView) v.findViewById(R.id.name);
                holder.vImage = (ImageView) v.findViewById(R.id.image);
                // Keyed tag, matching the key bindView reads the holder from.
                v.setTag(R.id.tag_view, holder);
            }
        }

        @Override
        protected void bindView(View view, final JSONObject info, final int position) {
            ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view);

            if (info != null) {
                holder.vName.setText(info.optString("name"));
                // The picture is fetched from the record's "image" URL through the app's
                // ImageLoader.
                ImageLoader.instance().displayImage(holder.vImage, info.optString("image"));

                // The listener is replaced on each bind so a recycled row opens this record's url.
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
            private TextView vName;
            private ImageView vImage;
        }
    }

    private void getInfoList() {
        if (!isLoading) {
            UserManager.instance().getCertList(mCurPage, new ContentListener<ResultInfo<JSONObject>>() {

                private Dialog vLoadingDialog = null;
                // Page number at request time; onSuccess compares it with mCurPage to spot a reset
                // during the request and then fetches the new page instead of using this one.
                private int mPage = mCurPage;

                @Override
                public void onPreExecute() {
                    isLoading = true;
                    if (mCurPage == 1 && (mInfoList == null || mInfoList.size() == 0))
                        vSwipeRefreshLayout.setRefreshing(true);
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

                    if (null != result) {
                        mTotalPage = result.getTotalPage();

                        // Page 1 or an empty list replaces the data; later pages append. Example:
                        // with 10 rows loaded and mCurPage 2, page 2's rows are added, giving 20,
                        // and mCurPage becomes 3.
                        if (mCurPage == 1 || (mInfoList == null || mInfoList.size() == 0))
                            mInfoList = result.getInfoList();
                        else
                            mInfoList.addAll(result.getInfoList());

                        mAdapter.setDataSource(mInfoList);
                        // Only a non-null result advances the page; a null result or an error
                        // leaves it for the next scroll to retry.
                        mCurPage++;
                    }

                    if (vLoadingDialog != null)
                        vLoadingDialog.dismiss();

                    isLoading = false;
                    vSwipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void onError(final String msg) {

                    if (vLoadingDialog != null)
                        vLoadingDialog.dismiss();
                    // Clearing isLoading lets the next scroll, refresh or resume try again.
                    isLoading = false;
                    vSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        // Resetting to page 1 makes the reload replace the list rather than append to it. If a
        // request is still running, the reload is skipped, and that request's answer then asks
        // for page 1 instead.
        mCurPage = 1;
        getInfoList();
        // The request is started before super.onResume, so the Umeng resume report follows it.
        super.onResume();
    }
}
