/*
 * Shows a paged list of search results for the keyword passed in the "keyword" extra, and
 * highlights that keyword in each result's name. init reads the keyword and requests page one
 * through getInfoList. The scroll listener asks for the next page near the end of the list, and
 * pull-to-refresh resets to page one. mCurPage, mTotalPage, mInfoList and isLoading are shared by
 * these paths and by the request callbacks, which replace or extend the list and hand it to
 * InfoListAdapter. findViews must run before setListeners and init, since both use the views it
 * looks up.
 */
package cc.the6.fitness.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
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

import cn.yohoutils.EfficientAdapter;

import java.util.List;

import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity {
    private ImageView vBack = null;
    private ListView vList;
    private TextView vTitle = null;
    private String mKeyword = null;
    /**
     * Next page to request, starting at 1. It is advanced only after a page arrives, so a failed
     * request leaves it on the same page for the next try.
     */
    private int mCurPage = 1;
    /**
     * Page count reported by the last successful response. While mCurPage stays at or below it,
     * scrolling can still request more.
     */
    private int mTotalPage = 1;
    private InfoListAdapter mListAdapter = null;
    /**
     * Starts null. After the first success it holds the list taken from the response, and later
     * pages are appended to that same list.
     */
    private List<JSONObject> mInfoList = null;
    private SwipeRefreshLayout vSwipeRefreshLayout;

    public SearchResultActivity() {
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
    }

    @Override
    protected void setListeners() {

        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        vList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            /**
             * 列表滑动时执行的操作
             */
            @Override
            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                //接近列表末尾且还有未加载的页时加载下一页
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= (totalItemCount - 5) && mCurPage <= mTotalPage) {
                    // Example: with 20 rows loaded, the first visible row at 10 and 6 rows
                    // visible, 16 >= 15 triggers a load. isLoading in getInfoList drops the
                    // repeated calls onScroll makes while that request is running.
                    getInfoList();
                }
            }
        });

        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting the page makes the next success replace the list instead of appending
                // to it. If a request is already running, getInfoList does nothing here, and that
                // request's onSuccess sees the changed page and asks for page one again.
                mCurPage = 1;
                getInfoList();
            }
        });
    }

    @Override
    protected void init() {
        mKeyword = getIntent().getStringExtra("keyword");
        vTitle.setText("搜索 \"" + mKeyword + "\"");
        // mInfoList is still null here, so the adapter starts empty until the first page arrives.
        mListAdapter = new InfoListAdapter(this, mInfoList);
        vList.setAdapter(mListAdapter);
        getInfoList();
    }

    /**
     * Set from onPreExecute until onSuccess or onError, so at most one request runs at a time;
     * calls made meanwhile are dropped, not queued.
     */
    boolean isLoading = false;

    private void getInfoList() {
        if (!isLoading) {
            NormalManager.instance().getMovementListByID("0", null, mKeyword, mCurPage, new ContentListener<ResultInfo<JSONObject>>() {
                private Dialog vLoadingDialog = null;
                // Captures the page this request asked for, so onSuccess can tell whether a
                // refresh moved mCurPage meanwhile. Example: page 3 is in flight and refresh sets
                // mCurPage to 1; the response arrives with mPage 3, so it is thrown away and page
                // 1 is fetched.
                private int mPage = mCurPage;

                @Override
                public void onPreExecute() {
                    isLoading = true;
                    if (mCurPage == 1 && (mInfoList == null || mInfoList.size() == 0)) {
                        vSwipeRefreshLayout.setRefreshing(true);
                    }
                    // The refresh spinner is shown for every request, whether first page, refresh
                    // or next page.
                    vSwipeRefreshLayout.setRefreshing(true);
                }

                @Override
                public void onSuccess(ResultInfo<JSONObject> result) {
                    // 刷新时页码已重置：丢弃这一页，重新请求第一页
                    if (mPage != mCurPage) {
                        // Cleared before the retry, because getInfoList would otherwise see the
                        // flag still set and skip the new request.
                        isLoading = false;
                        getInfoList();
                        return;
                    }
                    if (result != null) {
                        mTotalPage = result.getTotalPage();
                        // Page one replaces the list, and so does any page when nothing is loaded
                        // yet; otherwise the new rows are appended.
                        if (mCurPage == 1 || mInfoList == null || mInfoList.size() == 0) {
                            mInfoList = result.getInfoList();
                        } else {
                            mInfoList.addAll(result.getInfoList());
                        }
                        mListAdapter.setDataSource(mInfoList);
                        // Only a non-null result advances the page. A null result ends the request
                        // without touching the list.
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
                    // mCurPage is left unchanged, so the same page is requested again on the next
                    // scroll or refresh.
                    isLoading = false;
                    vSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }

    }


    /**
     * Binds each JSONObject result to a row built from item_movement_category, caching the row's
     * child views in a ViewHolder.
     */
    public class InfoListAdapter extends EfficientAdapter<JSONObject> {

        public InfoListAdapter(final Activity activity, final List<JSONObject> dataList) {
            super(activity, dataList);
        }

        @Override
        protected int getItemLayout() {
            return R.layout.item_movement_category;
        }

        @Override
        protected void initView(final View v) {
            if (v.getTag() == null) {
                ViewHolder holder = new ViewHolder();
                holder.vThumb = (ImageView) v.findViewById(R.id.thumb);
                holder.vName = (TextView) v.findViewById(R.id.name);
                holder.vDesc = (TextView) v.findViewById(R.id.desc);
                holder.vFav = (ImageView) v.findViewById(R.id.fav);

                // Stored under the keyed tag R.id.tag_view, which bindView reads back instead of
                // looking the views up again.
                v.setTag(R.id.tag_view, holder);
            }
        }


        @Override
        protected void bindView(final View view, final JSONObject info, final int position) {
            ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view);
            if (info != null) {
                String coverUrl = info.optString("cover_image");
                ImageLoader.instance().displayRoundedImage(holder.vThumb, coverUrl);
                String name = info.optString("name");
                // Case-sensitive search for the first occurrence. Example: name "push up" with
                // keyword "up" gives start 5 and end 7, so those two characters are drawn in
                // main_red. Without a match the name is shown plain.
                int start = name.indexOf(mKeyword);
                if (start >= 0) {
                    int end = start + mKeyword.length();
                    SpannableStringBuilder ssb = PublicFunction.getMultiColor(name, start, end, getResources().getColor(R.color.main_red), 0);
                    holder.vName.setText(ssb);
                } else {
                    holder.vName.setText(name);
                }
                holder.vDesc.setText(info.optString("desc"));


                // The listener is set again on every bind, so a recycled row opens the item it
                // currently shows, passing its "action_id" as "id" to MovementDetailActivity.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        Intent intent = new Intent(getApplicationContext(), MovementDetailActivity.class);
                        intent.putExtra("id", info.optString("action_id"));
                        startActivity(intent);
                    }
                });
            }

        }

        //region 类
        private class ViewHolder {
            private ImageView vThumb;
            private TextView vName;
            private TextView vDesc;
            private ImageView vFav;

        }
        //endregion
    }
}
