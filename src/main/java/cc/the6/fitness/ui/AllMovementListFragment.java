/*
 * Shows a two-pane picker: a list of movement categories on one side, the movements of the chosen
 * category on the other, and a cart bar that counts the chosen movements. onCreateView sets up the
 * adapters and listeners, then initCategoryInfo loads the categories and passes the first one to
 * getInfoList. The selection lives in mSelectedMovementList, which is shared by the movement rows,
 * the cart dialog and setAll, which writes its size to the counter. mCurIndex and mCurPage link
 * category clicks to page requests, and a response whose captured page or index no longer matches
 * is dropped and the current category requested again.
 */
package cc.the6.fitness.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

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

/**
 * Keeps a paged list of movements per category; mCurPage is the next page to ask for and is
 * advanced after each page that arrives.
 */
public class AllMovementListFragment extends BaseFragment {
    @Bind(R.id.m_list_menu)
    ListView vCategoryListView;
    @Bind(R.id.m_list_content)
    ListView vMovementListView;
    @Bind(R.id.m_list_car_lay)
    RelativeLayout vCarLay;

    private TextView vMovementCount;
    private TextView vSubmit;

    private CategoryAdapter mCategoryItemAdapter;
    private MovementAdapter mMovementItemAdapter;

    /**
     * Null until the category request returns; the stale-response branch in getInfoList reads it
     * by mCurIndex.
     */
    private List<JSONObject> mCategoryInfoList = null;
    /**
     * All pages loaded so far for the current category: page 1 replaces the list and later pages
     * are appended to it.
     */
    private List<JSONObject> mMovementList = null;

    /**
     * Position of the highlighted category row, which is also the category whose movements are
     * requested.
     */
    private int mCurIndex = 0;
    /**
     * Starts at 1, is reset to 1 on every category click, and moves up by one after each
     * successful page.
     */
    private int mCurPage = 1;
    /**
     * Total page count reported by the last successful response.
     */
    private int mTotalPage = 0;

    /**
     * Holds the JSONObject instances chosen from the movement list; rows look theirs up by
     * action_id (findSelected), since reloading a category yields new objects.
     */
    private List<JSONObject> mSelectedMovementList = null;

    public static AllMovementListFragment newInstance() {
        return new AllMovementListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View parentView = inflater.inflate(R.layout.fragment_all_movement, container, false);

        // The three bound fields are assigned here from the inflated view, along with the counter
        // and submit views, which have no binding.
        vCategoryListView = (ListView) parentView.findViewById(R.id.m_list_menu);
        mCategoryItemAdapter = new CategoryAdapter(getActivity(), null);
        vCategoryListView.setAdapter(mCategoryItemAdapter);

        vMovementListView = (ListView) parentView.findViewById(R.id.m_list_content);
        mMovementItemAdapter = new MovementAdapter(getActivity(), null);
        vMovementListView.setAdapter(mMovementItemAdapter);

        vCarLay = (RelativeLayout) parentView.findViewById(R.id.m_list_car_lay);
        vMovementCount = (TextView) parentView.findViewById(R.id.m_list_num);
        vSubmit = (TextView) parentView.findViewById(R.id.m_list_submit);
        // Created before any request so the movement adapter's lookups always have a list.
        mSelectedMovementList = new ArrayList<>();

        // Opens the cart dialog on the shared selection list; the callbacks that change the list
        // also refresh the rows so their plus and minus icons match, and each callback updates the
        // counter.
        vCarLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShoppingCartDialog dialog = new ShoppingCartDialog(getActivity(), mSelectedMovementList);
                dialog.setOnViewClickListener(new ShoppingCartDialog.OnViewClickListener() {
                    @Override
                    public void onItemJiaClick(JSONObject info) {
                        setAll();
                    }

                    @Override
                    public void onItemJianClick(JSONObject shopGoodBeans) {
                        // JSONObject does not override equals, so this removes by reference and
                        // only matches an object held in the list.
                        mSelectedMovementList.remove(shopGoodBeans);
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

        // Submit only closes the host activity.
        vSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Called last so both adapters exist before the request callbacks hand them data.
        initCategoryInfo();

        return parentView;
    }

    /**
     * Loads the categories into the category adapter and requests movements for the first entry;
     * an empty or null list leaves the movement pane empty, and an error is shown as a short
     * message.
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
                    if (mCategoryInfoList != null && !mCategoryInfoList.isEmpty()) {
                        JSONObject info01 = mCategoryInfoList.get(0);
                        if (info01 != null) {
                            getInfoList(info01.optString("category_id"));
                        }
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
     * Set in onPreExecute and cleared on success or error, so a category click during a request
     * starts no new one; the stale check in onSuccess then catches the change.
     */
    boolean isLoading = false;

    private void getInfoList(String categoryID) {
        if (!isLoading) {
            // The listener below copies mCurPage and mCurIndex when the request is made, so the
            // response can tell whether they moved on meanwhile.
            NormalManager.instance().getMovementListByID("0",categoryID, null, mCurPage, new ContentListener<ResultInfo<JSONObject>>() {
                private Dialog vLoadingDialog = null;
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
                        // Cleared first, or the guard in getInfoList would skip the new request.
                        isLoading = false;
                        getInfoList(mCategoryInfoList.get(mCurIndex).optString("category_id"));
                        return;
                    }
                    if (result != null) {
                        mTotalPage = result.getTotalPage();
                        // Appends only for a later page onto a non-empty list; page 1 or an empty
                        // list replaces it, so a new category never mixes with the old one.
                        if (mCurPage != 1 && mMovementList != null && mMovementList.size() != 0) {
                            mMovementList.addAll(result.getInfoList());
                        } else {
                            mMovementList = result.getInfoList();
                        }
                        mMovementItemAdapter.setDataSource(mMovementList);
                        // Advanced only when a result arrived, so the page number moves past
                        // loaded pages only.
                        mCurPage++;
                    }
                    if (vLoadingDialog != null) {
                        vLoadingDialog.dismiss();
                    }
                    isLoading = false;
                }

                @Override
                public void onError(String msg) {
                    // On error the page number stays the same and only the loading flag is
                    // cleared.
                    if (vLoadingDialog != null) {
                        vLoadingDialog.dismiss();
                    }
                    isLoading = false;
                }
            });
        }
    }

    /**
     * Writes the number of chosen movements to the cart counter; it runs after every change to the
     * selection and after the add animation ends.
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
        // A linear scan that runs for every bound row; the first entry with a matching id is
        // returned.
        for (JSONObject selected : mSelectedMovementList) {
            if (selected.optString("action_id").equals(data.optString("action_id"))) {
                return selected;
            }
        }
        return null;
    }

    //方向选择
    public class CategoryAdapter extends EfficientAdapter<JSONObject> {
        public CategoryAdapter(Activity activity, List<JSONObject> dataList) {
            super(activity, dataList);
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
        protected void bindView(View view, final JSONObject info, final int position) {
            // initView stored the holder under R.id.tag_view, so it is read back under the same
            // key.
            ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view);
            if (info != null) {
                // The row at mCurIndex is white and the others gray4; notifyDataSetInvalidated
                // after a click redraws every row so the highlight moves.
                if (position == mCurIndex) {
                    view.setBackgroundColor(getResources().getColor(R.color.white));
                } else {
                    view.setBackgroundColor(getResources().getColor(R.color.gray4));
                }
                holder.vName.setText(info.optString("name"));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resetting the page to 1 makes the next response replace the list; if a
                        // request is still running, getInfoList does nothing and that response
                        // asks for this category instead.
                        mCurIndex = position;
                        String id = info.optString("category_id");
                        mCurPage = 1;
                        getInfoList(id);
                        mCategoryItemAdapter.notifyDataSetInvalidated();
                    }
                });
            }
        }

        private class ViewHolder {
            private TextView vName;
        }
    }

    //动作选择
    public class MovementAdapter extends EfficientAdapter<JSONObject> {
        public MovementAdapter(Activity activity, List<JSONObject> dataList) {
            super(activity, dataList);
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
        protected void bindView(View view, final JSONObject data, final int position) {
            final ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view);
            if (data != null) {
                // Text and thumbnail are reset on every bind because rows are reused for other
                // movements.
                holder.vName.setText(data.optString("name"));

                ImageLoader.instance().displayImage(holder.vThumb, data.optString("cover_image"));

                holder.vName.setText(data.optString("name"));
                holder.vDesc.setText(data.optString("desc"));

                // Minus when the movement is already chosen, plus otherwise; the match is by
                // action_id, so it still holds after the list reloads.
                if (findSelected(data) != null) {
                    holder.vAdd.setImageResource(R.mipmap.number_jian);
                } else {
                    holder.vAdd.setImageResource(R.mipmap.number_jia);
                }

                holder.vAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Toggle: a chosen movement is removed through the stored object found by
                        // id, and the counter updates at once; a new one is added and the counter
                        // waits for the fly-to-cart animation.
                        if (findSelected(data) != null) {
                            mSelectedMovementList.remove(findSelected(data));
                            setAll();
                        } else {
                            mSelectedMovementList.add(data);
                            GoodsAnimUtil.setAnim(getActivity(), holder.vAdd, vCarLay);
                            // The end listener is registered after the animation is started;
                            // onEndAnim then calls setAll.
                            GoodsAnimUtil.setOnEndAnimListener(new onEndAnim());
                        }
                        // Redraws the rows so this row's icon flips to match the new selection.
                        mMovementItemAdapter.notifyDataSetChanged();
                    }
                });
                holder.vFav.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

            }
        }

        private class ViewHolder {
            TextView vName;
            ImageView vThumb;
            TextView vDesc;
            TextView vJoinCount;
            ImageView vAdd;
            ImageView vFav;
        }
    }

    //购物车动画结束后刷新数量
    class onEndAnim implements GoodsAnimUtil.OnEndAnimListener {
        @Override
        public void onEndAnim() {
            // The count changes only when the animation ends, which is when the item reaches the
            // cart.
            setAll();
        }
    }


}
