/*
 * Shows a trainee's body records, whose id arrives as the "id" extra, as a paged list fetched
 * through NormalManager. getInfoList requests page mCurPage, replacing the list for page 1 and
 * appending later pages; scrolling near the end asks for the next page and pull-to-refresh
 * restarts at page 1, while isLoading keeps one request in flight. Each row lists its basic and
 * health values and can expand a detail section whose open state lives in mOpenList. The chart and
 * add buttons open other activities with the same trainee id.
 */
package cc.the6.fitness.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;

import cc.the6.fitness.R;
import cc.the6.fitness.controller.NormalManager;
import cc.the6.fitness.module.ResultInfo;
import cc.the6.fitness.request.ContentListener;

import cn.yohoutils.EfficientAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BodyFilesListActivity extends BaseActivity {

    ImageView vBack = null;
    @Bind(R.id.add_new)
    TextView vAdd;
    ListView vList;
    SwipeRefreshLayout vSwipeRefreshLayout;
    TextView vTitle = null;
    ImageView vChart = null;

    /**
     * Next page to request, starting at 1; raised by one after each successful response and reset
     * to 1 on refresh.
     */
    int mCurPage = 1;
    /**
     * Page count from the last response; scrolling stops requesting once mCurPage exceeds it.
     */
    int mTotalPage = 1;

    InfoListAdapter mAdapter = null;
    List<JSONObject> mInfoList = null;

    /**
     * Set while a request runs, so repeated scroll callbacks and refreshes don't start parallel
     * requests.
     */
    boolean isLoading = false;
    /**
     * bodyfile_id values of expanded rows, kept here rather than in views because rows are
     * recycled; bindView restores each row's state from it. An id is added only when absent, so
     * none repeat.
     */
    private List<String> mOpenList = new ArrayList<String>();
    private String mTraineeID;

    public BodyFilesListActivity() {
        super(R.layout.activity_body_files);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViews() {
        vBack = (ImageView) findViewById(R.id.back);
        vList = findView(R.id.list);
        vChart = findView(R.id.right_icon);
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

        vList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // onScroll fires continually; this asks for more once the last visible row is
                // within 5 of the end. Example: 20 rows loaded with rows 10–15 showing gives 16 >=
                // 15, so the next page is requested while mCurPage <= mTotalPage; with 3 pages in
                // all, mCurPage reaches 4 after the third and loading stops.
                if (totalItemCount > 0
                        && (firstVisibleItem + visibleItemCount) >= (totalItemCount - 5)
                        && mCurPage <= mTotalPage)
                    getInfoList();
            }
        });

        vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting first makes the response replace the list; if a request is still
                // running this call is skipped and that request's onSuccess asks for page 1
                // instead.
                mCurPage = 1;
                getInfoList();
            }

        });

        vChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ChartsActivity.class);
                intent.putExtra("id", mTraineeID);
                startActivity(intent);
            }
        });

        vAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), NewBodyFileActivity.class);
                // The first loaded record, when there is one, is passed as a JSON string along
                // with the trainee id.
                if (mInfoList != null && mInfoList.size() > 0) {
                    intent.putExtra("info", mInfoList.get(0).toString());
                }
                intent.putExtra("id", mTraineeID);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void init() {
        vTitle.setText("身体档案");
        vChart.setImageResource(R.mipmap.ic_chart);
        // mInfoList is still null here; the adapter gets the real list through setDataSource once
        // the first page arrives.
        mAdapter = new InfoListAdapter(this, mInfoList);
        vList.setAdapter(mAdapter);
        // Read before getInfoList, which sends it with the request; the click listeners read it
        // later, at click time.
        mTraineeID = getIntent().getStringExtra("id");
        getInfoList();

    }

    public class InfoListAdapter extends EfficientAdapter<JSONObject> {

        InfoListAdapter(Activity activity, List<JSONObject> dataList) {
            super(activity, dataList);
        }

        @Override
        protected int getItemLayout() {
            return R.layout.item_body_file;
        }

        @Override
        protected void initView(View v) {
            if (v.getTag() == null) {
                ViewHolder holder = new ViewHolder();
                holder.vTime = (TextView) v.findViewById(R.id.time);
                holder.vOpen = (ImageView) v.findViewById(R.id.open);
                holder.vEdit = (ImageView) v.findViewById(R.id.edit);

                holder.vBasicLayout = (LinearLayout) v.findViewById(R.id.basic_layout);
                holder.vHeathLayout = (LinearLayout) v.findViewById(R.id.heath_layout);
                holder.vDateLayout = (LinearLayout) v.findViewById(R.id.date_layout);

                // Stored under the R.id.tag_view key, which is where bindView reads the holder
                // back.
                v.setTag(R.id.tag_view, holder);
            }
        }

        @Override
        protected void bindView(final View view, final JSONObject info, final int position) {

            final ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view);

            if (null != info) {
                holder.vTime.setText(info.optString("date"));
                // Rows are recycled, so the previous record's value views are removed before this
                // record's are added; otherwise entries would pile up.
                holder.vBasicLayout.removeAllViews();
                holder.vHeathLayout.removeAllViews();
                // Everything below, including the health section, the expand state and the click
                // handlers, runs only when basic_data is an array.
                JSONArray jaBasic = info.optJSONArray("basic_data");
                if (null != jaBasic) {
                    for (int i = 0; i < jaBasic.length(); i++) {
                        JSONObject jo = jaBasic.optJSONObject(i);
                        if (jo != null) {
                            View v = createSignleInfo(jo);
                            if (null != v) {
                                holder.vBasicLayout.addView(v);
                            }
                        }
                    }

                    JSONArray jaHeath = info.optJSONArray("health_index");
                    // Without a health_index array the section is hidden rather than left empty.
                    if (null != jaHeath) {
                        holder.vHeathLayout.setVisibility(View.VISIBLE);
                        for (int i = 0; i < jaHeath.length(); i++) {
                            JSONObject jo = jaHeath.optJSONObject(i);
                            if (jo != null) {
                                View v = createSignleInfo(jo);
                                if (null != v) {
                                    holder.vHeathLayout.addView(v);
                                }
                            }
                        }
                    } else {
                        holder.vHeathLayout.setVisibility(View.GONE);
                    }


                    final String bodyFileID = info.optString("bodyfile_id");
                    // Restores this record's expanded or collapsed state, since the recycled view
                    // may still show another record's.
                    if (mOpenList.contains(bodyFileID)) {
                        holder.vDateLayout.setVisibility(View.VISIBLE);
                        holder.vOpen.setImageResource(R.mipmap.ic_up);
                    } else {
                        holder.vDateLayout.setVisibility(View.GONE);
                        holder.vOpen.setImageResource(R.mipmap.ic_down);
                    }

                    // A new listener is set on each bind so it toggles this record's id and
                    // holder; it changes the view directly and records the state in mOpenList for
                    // later rebinds.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mOpenList.contains(bodyFileID)) {
                                holder.vDateLayout.setVisibility(View.GONE);
                                mOpenList.remove(bodyFileID);
                                holder.vOpen.setImageResource(R.mipmap.ic_down);
                            } else {
                                holder.vDateLayout.setVisibility(View.VISIBLE);
                                mOpenList.add(bodyFileID);
                                holder.vOpen.setImageResource(R.mipmap.ic_up);
                            }
                        }
                    });

                    holder.vEdit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }
            }
        }

        private View createSignleInfo(JSONObject info) {
            // Each name/value/unit entry gets its own inflated row; disabling the EditText makes
            // the value display-only.
            View view = View.inflate(getApplicationContext(), R.layout.item_bodyfile_edit, null);
            TextView vTypeName = (TextView) view.findViewById(R.id.type_name);
            EditText vValue = (EditText) view.findViewById(R.id.value);
            vValue.setEnabled(false);
            TextView vUnit = (TextView) view.findViewById(R.id.unit);
            vTypeName.setText(info.optString("name"));
            vUnit.setText(info.optString("unit"));
            vValue.setText(info.optString("value"));
            return view;
        }

        private class ViewHolder {
            private TextView vTime;
            private ImageView vOpen;
            private ImageView vEdit;
            private LinearLayout vBasicLayout;
            private LinearLayout vHeathLayout;
            private LinearLayout vDateLayout;
        }
    }

    private void getInfoList() {

        if (!isLoading) {

            NormalManager.instance().getBodyFileList(mTraineeID, mCurPage, new ContentListener<ResultInfo<JSONObject>>() {

                private Dialog vLoadingDialog = null;
                // The page this request asked for. Example: page 3 is in flight and a refresh sets
                // mCurPage to 1, its own call skipped; when page 3 returns, mPage 3 differs from
                // 1, so the result is dropped and page 1 is fetched.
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

                        // Page 1, or an empty list, replaces the data; later pages are appended to
                        // it.
                        if (mCurPage == 1 || (mInfoList == null || mInfoList.size() == 0))
                            mInfoList = result.getInfoList();
                        else
                            mInfoList.addAll(result.getInfoList());

                        mAdapter.setDataSource(mInfoList);
                        // Advanced only with a non-null result, so a null result or an error
                        // leaves the page unchanged and the next scroll asks for it again.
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
                    isLoading = false;
                    vSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }
}
