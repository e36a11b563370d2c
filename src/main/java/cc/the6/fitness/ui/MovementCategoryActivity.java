/*
 * Shows the movement library as a grid of categories. init sets the title, attaches an empty
 * adapter and requests the category list, and a successful response replaces the adapter's data.
 * Each cell shows a category's image, name and movement count, and a tap opens
 * MovementListActivity with that category's JSON passed as a string extra. The back icon closes
 * the screen and the search row opens SearchActivity.
 */
package cc.the6.fitness.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cc.the6.fitness.R;
import cc.the6.fitness.controller.NormalManager;
import cc.the6.fitness.imageLoad.ImageLoader;
import cc.the6.fitness.module.ResultInfo;
import cc.the6.fitness.request.ContentListener;
import cc.the6.fitness.utils.UIUtil;
import cc.the6.fitness.widget.The6GridView;

import cn.yohoutils.EfficientAdapter;

import java.util.List;

import org.json.JSONObject;

public class MovementCategoryActivity extends BaseActivity {

    @Bind(R.id.back) public ImageView vBack = null;

    @Bind(R.id.title) public TextView vTitle = null;

    @Bind(R.id.search_layout) public RelativeLayout vSearchLayout = null;

    @Bind(R.id.grid_category) public The6GridView vCategory = null;

    /**
     * Created with no data in init and filled when the category request succeeds.
     */
    private ListAdapter mAdapter = null;

    private List<JSONObject> mInfoList;

    public MovementCategoryActivity() {
        super(R.layout.activity_movement_category);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViews() {
        // Fills the four @Bind fields through the generated binder.
        ButterKnife.bind(this);
    }

    @Override
    protected void setListeners() {
        vBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        vSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(SearchActivity.class);
            }
        });
    }

    @Override
    protected void init() {
        vTitle.setText("动作库");

        // The adapter starts with null data, so the grid stays empty until the request returns.
        mAdapter = new ListAdapter(getApplicationContext(), null);
        vCategory.setAdapter(mAdapter);
        initCategoryInfo();
    }

    private void initCategoryInfo() {
        // A null result leaves the grid as it was, and an error shows the server's message.
        NormalManager.instance().getMovementCategoryList("0", new ContentListener<ResultInfo<JSONObject>>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onSuccess(ResultInfo<JSONObject> result) {
                if (result != null) {
                    mInfoList = result.getInfoList();

                    mAdapter.setDataSource(mInfoList);
                }
            }

            @Override
            public void onError(String msg) {
                UIUtil.showShortMessage(msg);
            }
        });
    }

    private class ListAdapter extends EfficientAdapter<JSONObject> {

        ListAdapter(Context context, List<JSONObject> dataList) {
            super(context, dataList);
            // Also stores the given context in the activity's mContext.
            MovementCategoryActivity.this.mContext = context;
        }

        @Override
        protected int getItemLayout() {
            return R.layout.item_category_image;
        }

        @Override
        protected void initView(View v) {
            // A holder is built only for a view without a tag, so a recycled cell keeps its holder
            // and bindView reads it back from the tag.
            if (v.getTag() == null) {
                ViewHolder holder = new ViewHolder();

                holder.vThumb = (ImageView) v.findViewById(R.id.thumb);
                holder.vName = (TextView) v.findViewById(R.id.name);
                holder.vCount = (TextView) v.findViewById(R.id.count);

                v.setTag(holder);
            }
        }

        @Override
        protected void bindView(View view, final JSONObject info, int pos) {

            ViewHolder holder = (ViewHolder) view.getTag();

            if (info != null) {

                String imageUrl = info.optString("image");
                ImageLoader.instance().displayImage(holder.vThumb, imageUrl);

                holder.vName.setText(info.optString("name"));
                // Wraps the "num" value in the count text; for example, num 12 reads 共12个动作.
                holder.vCount.setText("共" + info.optString("num") + "个动作");

                // The listener is set again on each bind so a recycled cell opens the category it
                // now shows; a null info leaves the previous listener in place.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplicationContext(), MovementListActivity.class);

                        // Passed under "info" as a JSON string for the next screen to parse.
                        intent.putExtra("info", info.toString());
                        startActivity(intent);
                    }
                });
            }
        }

        private class ViewHolder {
            private ImageView vThumb;

            private TextView vName;
            private TextView vCount;
        }
    }
}
