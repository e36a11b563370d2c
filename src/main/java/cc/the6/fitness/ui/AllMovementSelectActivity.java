/*
 * Lets the user pick movements from a catalogue that is split into categories, collect them in a
 * cart and return them to the calling screen. init builds both list adapters and loads the
 * categories, and the first category's movements are then fetched page by page through
 * getInfoList. Scrolling near the end of the list fetches the next page. Tapping a category
 * changes mCurIndex and resets mCurPage to 1, and each request records the page and index it was
 * made for, so a reply that no longer matches is thrown away and the current data is requested
 * again. Movement rows add entries to or remove them from mSelectedMovementList, matched by
 * action_id, and setAll shows how many are selected. The Submit button stores the selection under
 * "list" in ECPApplication.mHashMap and returns RESULT_OK.
 */
package cc.the6.fitness.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import cc.the6.fitness.ECPApplication;
import cc.the6.fitness.R;
import cc.the6.fitness.controller.NormalManager;
import cc.the6.fitness.imageLoad.ImageLoader;
import cc.the6.fitness.module.ResultInfo;
import cc.the6.fitness.request.ContentListener;
import cc.the6.fitness.utils.GoodsAnimUtil;
import cc.the6.fitness.utils.UIUtil;
import cc.the6.fitness.widget.ShoppingCartDialog;

import cn.yohoutils.EfficientAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AllMovementSelectActivity extends BaseActivity {

    @Bind(R.id.back)
    public ImageView vBack = null;

    @Bind(R.id.title)
    public TextView vTitle = null;

    @Bind(R.id.right_txt)
    public TextView vAdd = null;

    @Bind(R.id.m_list_menu)
    ListView vCategoryListView = null;

    @Bind(R.id.m_list_content)
    ListView vMovementListView = null;

    @Bind(R.id.m_list_car_lay)
    RelativeLayout vCarLay = null;

    @Bind(R.id.m_list_num)
    TextView vMovementCount = null;

    @Bind(R.id.m_list_submit)
    TextView vSubmit = null;

    private CategoryAdapter mCategoryItemAdapter = null;
    private MovementAdapter mMovementItemAdapter = null;

    private List<JSONObject> mCategoryInfoList = null;
    private List<JSONObject> mMovementList = null;

    /**
     * Position of the highlighted category row. CategoryAdapter compares it with each row's
     * position to pick the background, and each request saves a copy of it so that a reply for a
     * category the user has since left can be recognised.
     */
    private int mCurIndex = 0;
    /**
     * Next page to request, starting at 1. It goes up by one after each successful reply and is
     * reset to 1 when a category is tapped.
     */
    private int mCurPage = 1;
    /**
     * Page count from the most recent reply. Before the first reply it is 0, so the scroll
     * listener's check mCurPage <= mTotalPage (1 <= 0) does not start paging.
     */
    private int mTotalPage = 0;

    /**
     * The chosen movements. Rows look theirs up by action_id (findSelected), since reloading a
     * category yields new objects.
     */
    private List<JSONObject> mSelectedMovementList = null;
    /**
     * Set in the request's onPreExecute and cleared on success or error. While it is set,
     * getInfoList ignores every call.
     */
    boolean isLoading = false;

    /**
     * The category of the most recent request, which the scroll listener reuses to fetch later
     * pages.
     */
    private String mCurCategoryID = null;


    public AllMovementSelectActivity() {
        super(R.layout.activity_all_movement_select);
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
        vCarLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is given mSelectedMovementList. Its callbacks below refresh the count
                // and the movement rows after the cart is changed.
                ShoppingCartDialog dialog = new ShoppingCartDialog(AllMovementSelectActivity.this, mSelectedMovementList);
                dialog.setOnViewClickListener(new ShoppingCartDialog.OnViewClickListener() {
                    @Override
                    public void onItemJiaClick(JSONObject skuInfo) {
                        setAll();
                    }

                    @Override
                    public void onItemJianClick(JSONObject skuInfo) {
                        // Removes the dialog's object from the list. Redrawing the rows then flips
                        // that movement's icon back to "add", because findSelected no longer finds
                        // its action_id.
                        mSelectedMovementList.remove(skuInfo);
                        mMovementItemAdapter.notifyDataSetChanged();
                        setAll();
                    }

                    @Override
                    public void clearGoods() {
                        mSelectedMovementList.clear();
                        mMovementItemAdapter.notifyDataSetChanged();
                        setAll();
                    }
                });
                dialog.show();
            }
        });

        vSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is stored only when it is non-empty. With nothing selected, the screen
                // still returns RESULT_OK, and any "list" already in the map stays as it was.
                if (mSelectedMovementList != null && mSelectedMovementList.size() > 0) {
                    ECPApplication.mHashMap.put("list", mSelectedMovementList);
                }
                setResult(Activity.RESULT_OK);
                finish();
            }
        });

        vMovementListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalItemCount > 0) {
                    // Fires once the last visible row is within five rows of the end. For example,
                    // with 20 rows and rows 10 to 15 showing, 10 + 6 = 16 >= 15.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount - 5) {
                        // mCurPage is the next page to fetch, so fetching continues while it is at
                        // most mTotalPage; after page 3 of 3 it becomes 4 and paging stops.
                        // onScroll fires many times, so getInfoList must drop the calls made while
                        // a page is loading.
                        if (mCurPage <= mTotalPage) {
                            getInfoList(mCurCategoryID);
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void init() {
        vTitle.setText("选择动作");
        vAdd.setVisibility(View.GONE);

        mCategoryItemAdapter = new CategoryAdapter(this, null);
        vCategoryListView.setAdapter(mCategoryItemAdapter);

        mMovementItemAdapter = new MovementAdapter(this, null);
        vMovementListView.setAdapter(mMovementItemAdapter);

        // Created before any data loads, because setAll, findSelected and the cart dialog all read
        // this list.
        mSelectedMovementList = new ArrayList<JSONObject>();
        initCategoryInfo();
    }

    /**
     * Requests the categories with "0" as the first argument and fills the left-hand list. It then
     * opens the first category, which matches the starting mCurIndex of 0. If the list is null or
     * empty, no movements are requested.
     */
    private void initCategoryInfo() {
        NormalManager.instance().getMovementCategoryList("0", new ContentListener<ResultInfo<JSONObject>>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSuccess(ResultInfo<JSONObject> result) {
                if (result != null) {
                    mCategoryInfoList = result.getInfoList();
                    mCategoryItemAdapter.setDataSource(mCategoryInfoList);
                    if (mCategoryInfoList == null || mCategoryInfoList.isEmpty()) {
                        return;
                    }
                    JSONObject info01 = mCategoryInfoList.get(0);
                    if (info01 != null) {
                        getInfoList(info01.optString("category_id"));
                    }
                }
            }

            @Override
            public void onError(String msg) {
                UIUtil.showShortMessage(msg);
            }
        });
    }

    /**
     * Requests page mCurPage of categoryID, or does nothing if a request is in progress. A
     * successful reply that still matches the current page and index replaces or extends
     * mMovementList, and moves mCurPage forward by one. An error only clears isLoading, so
     * mCurPage stays the same and the same page is requested again on the next trigger.
     */
    private void getInfoList(final String categoryID) {
        if (!isLoading) {
            mCurCategoryID = categoryID;
            NormalManager.instance().getMovementListByID("0", categoryID, null, mCurPage, new ContentListener<ResultInfo<JSONObject>>() {
                private Dialog vLoadingDialog = null;
                // Copies of the page and category index at the moment of the request, checked
                // against the live values when the reply arrives.
                private int mPage = mCurPage;
                private int mIndex = mCurIndex;

                @Override
                public void onPreExecute() {
                    isLoading = true;
                }

                @Override
                public void onSuccess(ResultInfo<JSONObject> result) {
                    // 换了分类或页码已重置：丢弃这一页，重新请求当前分类
                    if (mPage != mCurPage || mIndex != mCurIndex) {
                        // Cleared first, because otherwise the getInfoList call below would be
                        // ignored. A category tap made during a load is dropped by getInfoList, so
                        // this request is what actually loads the new category.
                        isLoading = false;
                        // Example: the user taps category 2 while page 3 of category 0 is loading.
                        // mIndex 0 differs from mCurIndex 2, so the reply is discarded and page 1
                        // of category 2 is requested.
                        getInfoList(mCategoryInfoList.get(mCurIndex).optString("category_id"));
                        return;
                    }
                    if (result != null) {
                        mTotalPage = result.getTotalPage();
                        // Pages after the first are appended to the existing list. Page 1, or a
                        // reply that arrives when the list is still null or empty, replaces the
                        // list.
                        if (mCurPage != 1 && mMovementList != null && mMovementList.size() != 0) {
                            mMovementList.addAll(result.getInfoList());
                        } else {
                            mMovementList = result.getInfoList();
                        }
                        mMovementItemAdapter.setDataSource(mMovementList);
                        // Moves forward only when a result arrived. A null result leaves the page
                        // unchanged, so the same page is requested again.
                        mCurPage++;
                    }
                    if (vLoadingDialog != null) {
                        vLoadingDialog.dismiss();
                    }
                    isLoading = false;
                }

                @Override
                public void onError(String msg) {
                    if (vLoadingDialog != null) {
                        vLoadingDialog.dismiss();
                    }
                    isLoading = false;
                }
            });
        }
    }

    /**
     * Left-hand category list. The row at mCurIndex is painted white and every other row gray4. A
     * tap selects that category and reloads the movement list from page 1.
     */
    public class CategoryAdapter extends EfficientAdapter<JSONObject> {

        public CategoryAdapter(Activity context, List<JSONObject> dataList) {
            super(context, dataList);
        }

        @Override
        protected int getItemLayout() {
            return R.layout.item_category;
        }

        @Override
        protected void initView(View v) {

            if (v.getTag() == null) {
                ViewHolder holder = new ViewHolder();
                holder.vName = (TextView) v.findViewById(R.id.name);
                v.setTag(R.id.tag_view, holder);
            }

        }

        @Override
        protected void bindView(final View view, final JSONObject info, final int position) {
            // The holder is read from the R.id.tag_view key that initView stored it under.
            ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view);
            if (info != null) {
                if (position == mCurIndex) {
                    view.setBackgroundColor(getResources().getColor(R.color.white));
                } else {
                    view.setBackgroundColor(getResources().getColor(R.color.gray4));
                }
                holder.vName.setText(info.optString("name"));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCurIndex = position;
                        String id = info.optString("category_id");
                        // Reset before the request, so that page 1 is fetched and replaces the
                        // previous category's movements instead of being appended to them.
                        mCurPage = 1;
                        getInfoList(id);
                        // Redraws every row, so the white highlight moves to the new mCurIndex.
                        mCategoryItemAdapter.notifyDataSetInvalidated();
                    }
                });
            }
        }

        private class ViewHolder {
            private TextView vName;
        }
    }

    /**
     * Right-hand movement list. Each row shows the name, cover image and description, plus an icon
     * that adds the movement to the selection or removes it.
     */
    public class MovementAdapter extends EfficientAdapter<JSONObject> {

        public MovementAdapter(Activity context, List<JSONObject> dataList) {
            super(context, dataList);
        }

        @Override
        protected int getItemLayout() {
            return R.layout.item_movement;
        }

        @Override
        protected void initView(View v) {

            if (v.getTag() == null) {
                ViewHolder holder = new ViewHolder();
                holder.vName = (TextView) v.findViewById(R.id.name);
                holder.vThumb = (ImageView) v.findViewById(R.id.thumb);
                holder.vDesc = (TextView) v.findViewById(R.id.desc);
                holder.vJoinCount = (TextView) v.findViewById(R.id.join_count);
                holder.vAdd = (ImageView) v.findViewById(R.id.add);
                holder.vFav = (ImageView) v.findViewById(R.id.fav);
                v.setTag(R.id.tag_view, holder);
            }

        }

        @Override
        protected void bindView(final View view, final JSONObject data, final int position) {
            final ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view);
            if (data != null) {
                holder.vName.setText(data.optString("name"));
                ImageLoader.instance().displayImage(holder.vThumb, data.optString("cover_image"));
                holder.vName.setText(data.optString("name"));
                holder.vDesc.setText(data.optString("desc"));
                // The icon is chosen by action_id, so a movement still shows as selected after its
                // category is reloaded as new objects.
                if (findSelected(data) != null) {
                    holder.vAdd.setImageResource(R.mipmap.number_jian);
                } else {
                    holder.vAdd.setImageResource(R.mipmap.number_jia);
                }
                holder.vAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (findSelected(data) != null) {
                            // The stored match is removed, not data, because data can be a
                            // different object with the same action_id. The count is refreshed
                            // immediately.
                            mSelectedMovementList.remove(findSelected(data));
                            setAll();
                        } else {
                            mSelectedMovementList.add(data);
                            // An added movement flies from its icon to the cart. The count is
                            // updated only when the animation ends, through onEndAnim.
                            GoodsAnimUtil.setAnim(AllMovementSelectActivity.this, holder.vAdd, vCarLay);
                            GoodsAnimUtil.setOnEndAnimListener(new onEndAnim());
                        }
                        // Redraws the rows so the tapped icon flips between "add" and "remove".
                        mMovementItemAdapter.notifyDataSetChanged();
                    }
                });

                holder.vFav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the detail screen, passing the movement's action_id under the key
                        // "id".
                        Intent intent = new Intent(getApplicationContext(), MovementDetailActivity.class);
                        intent.putExtra("id", data.optString("action_id"));
                        startActivity(intent);
                    }
                });

            }
        }

        private class ViewHolder {
            ImageView vThumb;
            TextView vName;
            TextView vDesc;
            TextView vJoinCount;
            ImageView vAdd;
            ImageView vFav;
        }
    }


    /**
     * Refreshes the selection count once the animation into the cart has finished.
     */
    class onEndAnim implements GoodsAnimUtil.OnEndAnimListener {

        @Override
        public void onEndAnim() {
            setAll();
        }

    }

    /**
     * Writes the size of the selection to the count label on the cart bar.
     */
    private void setAll() {
        if (mSelectedMovementList == null) {
            vMovementCount.setText("0");
        }
        vMovementCount.setText("" + mSelectedMovementList.size());
    }

    /**
     * The chosen movement with the same action_id as data, or null. Reloading a category gives new
     * objects, so a chosen movement is found by its id rather than by the object.
     */
    private JSONObject findSelected(JSONObject data) {
        // A linear scan that returns the first entry whose action_id string is equal to data's. It
        // runs again for every row that is drawn.
        for (JSONObject selected : mSelectedMovementList) {
            if (selected.optString("action_id").equals(data.optString("action_id"))) {
                return selected;
            }
        }
        return null;
    }
}
