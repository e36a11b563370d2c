/*
 * Shows gadget categories in a grid and opens the movement list for the one tapped. findViews
 * binds the annotated fields through ButterKnife, and setListeners and init both dereference them,
 * so binding must happen first. init installs an adapter with no data, requests the list from
 * NormalManager and hands the returned JSONObject list to the adapter. Each cell shows an image, a
 * name and a count, and launches MovementListActivity with the whole category object. Tapping the
 * search bar opens SearchActivity.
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

public class GadgetCategoryActivity extends BaseActivity {
	
	/**
	 * Public so the binder class can assign it directly.
	 */
	@Bind(R.id.back)
	public ImageView vBack = null;
	@Bind(R.id.title)
	public TextView vTitle = null;
	@Bind(R.id.search_layout)
	public RelativeLayout vSearchLayout = null;
	@Bind(R.id.grid_category)
	public The6GridView vCategory = null;
	
	private ListAdapter mAdapter = null;
	private List<JSONObject> mInfoList;
	
	public GadgetCategoryActivity() {
		super(R.layout.activity_movement_category);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void findViews() {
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
			public void onClick(View v) {
				startActivity(SearchActivity.class);
			}
		});
	}

	@Override
	protected void init() {
		vTitle.setText("小器材");
		// The grid stays empty until the category request returns.
		mAdapter = new ListAdapter(getApplicationContext(), null);
		vCategory.setAdapter(mAdapter);
		
		initCategoryInfo();
	}
	
	private void initCategoryInfo() {
		NormalManager.instance().getGadgetCategoryList(new ContentListener<ResultInfo<JSONObject>>() {

			@Override
			public void onPreExecute() {
				
			}

			@Override
			public void onSuccess(ResultInfo<JSONObject> res) {
				// A null result leaves the grid unchanged, and errors only show a short message.
				if (res != null) {
					mInfoList = res.getInfoList();
					mAdapter.setDataSource(mInfoList);
				}
			}

			@Override
			public void onError(String err) {
				UIUtil.showShortMessage(err);
			}
		});
	}
	
	private class ListAdapter extends EfficientAdapter<JSONObject> {
		ListAdapter(Context context, List<JSONObject> dataList) {
			super(context, dataList);
			GadgetCategoryActivity.this.mContext = context;
		}
		
		@Override
		protected int getItemLayout() {
			return R.layout.item_category_image;
		}
		
		@Override
		protected void initView(View contentView) {
			// The holder is built once per inflated view and kept in its tag, so recycled views
			// skip the findViewById lookups.
			if (contentView.getTag() == null) {
				ViewHolder holder = new ViewHolder();
				holder.vThumb = (ImageView) contentView.findViewById(R.id.thumb);
				holder.vName = (TextView) contentView.findViewById(R.id.name);
				holder.vCount = (TextView) contentView.findViewById(R.id.count);
				contentView.setTag(holder);
			}
		}
		
		@Override
		protected void bindView(View contentView, final JSONObject info, int pos) {
			ViewHolder holder = (ViewHolder) contentView.getTag();
			if (info != null) {
				String thumbUrl = info.optString("image");
				ImageLoader.instance().displayImage(holder.vThumb, thumbUrl);
				holder.vName.setText(info.optString("name"));
				// optString returns an empty string for a missing key, so a category without "num"
				// still gets a label wrapped around an empty count.
				holder.vCount.setText("共" + info.optString("num") + "个动作");
				
				contentView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(), MovementListActivity.class);
						// A JSONObject cannot be placed in an Intent as is, so it travels as its
						// string form under "info" and the receiving screen must parse it.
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
