/*
 * Shows one category of messages as a paged list. More pages load as the user nears the bottom,
 * and pull-to-refresh starts again from page one. The category comes from the "type" argument and
 * is passed with the page number to NormalManager.getMsgList. Page one of a response replaces the
 * rows and later pages are appended; the rows then go to the inner adapter, which shows title,
 * content and time and opens UrlActivity on tap. The scroll listener, the refresh listener and the
 * request callbacks share mCurPage, mTotalPage, mInfoList and isLoading, and isLoading allows one
 * request at a time.
 */
package cc.the6.fitness.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cc.the6.fitness.R;
import cc.the6.fitness.controller.NormalManager;
import cc.the6.fitness.module.ResultInfo;
import cc.the6.fitness.request.ContentListener;
import cc.the6.fitness.utils.PublicFunction;

import cn.yohoutils.EfficientAdapter;
import cn.yohoutils.StringUtil;

import java.util.List;

import org.json.JSONObject;

public class MsgListFragment extends BaseFragment {
	private ListAdapter mAdapter;
	/**
	 * Null until the first successful response. Page one replaces it with the response's list and
	 * later pages append to it.
	 */
	private List<JSONObject> mInfoList;

	/**
	 * Next page to request, starting at 1. It moves forward only after a successful response, and
	 * refresh sets it back to 1.
	 */
	private int mCurPage = 1;
	/**
	 * Page count from the last response; the scroll listener keeps requesting while mCurPage <=
	 * mTotalPage.
	 */
	private int mTotalPage = 1;

	/**
	 * Message category, or null when the fragment was created without arguments.
	 */
	private String mType = null;

	private SwipeRefreshLayout vSwipeRefreshLayout;
	
	public static MsgListFragment newInstance() {
		return new MsgListFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if(bundle != null) {
			// MsgMainFragment puts its tab id here.
			mType = bundle.getString("type");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.activity_list, container, false);
		view.findViewById(R.id.title_layout).setVisibility(View.GONE);

		vSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
		
		ListView vList = (ListView) view.findViewById(R.id.list);
		mAdapter = new ListAdapter(getActivity(), mInfoList);
		vList.setAdapter(mAdapter);
		vList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Loads the next page once the last visible row is within five rows of the end.
				// For example, 20 rows with first visible 10 and 5 visible gives 15 >= 15. After
				// the last page mCurPage is mTotalPage + 1, so scrolling stops requesting.
				if(totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 5)
						&& (mCurPage <= mTotalPage)) {
					getListInfo();
				}
			}
		});

		vSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// If a request is still in flight, getListInfo returns at once; that request's
				// onSuccess then sees the page change and asks for page one itself.
				mCurPage = 1;
				getListInfo();
			}
		});

		// First load of page one when the view is built.
		getListInfo();
		return view;
	}

	/**
	 * Set in onPreExecute and cleared in both callbacks; while it is true, getListInfo does
	 * nothing.
	 */
	boolean isLoading = false;
	private void getListInfo() {
		if(isLoading) return;
		NormalManager.instance().getMsgList(mCurPage, mType, new ContentListener<ResultInfo<JSONObject>>() {
			private Dialog vLoadingDialog = null;
			// Records the page this request was made for, so onSuccess can tell whether a refresh
			// has reset mCurPage since then.
			private int mPage = mCurPage;
			@Override
			public void onPreExecute() {
				isLoading = true;
				// The spinner is forced on only for a first page going into an empty list.
				if(mCurPage == 1 && (mInfoList == null || mInfoList.size() == 0)) {
					vSwipeRefreshLayout.setRefreshing(true);
				}
			}

			@Override
			public void onSuccess(ResultInfo<JSONObject> obj) {
				// 刷新时页码已重置：丢弃这一页，重新请求第一页
				if(mPage != mCurPage) {
					// The flag must be cleared first, or the call below would return without
					// sending the page-one request.
					isLoading = false;
					getListInfo();
					return;
				}
				if(obj != null) {
					mTotalPage = obj.getTotalPage();
					// Appends only for pages after the first when rows exist. Otherwise the
					// response list replaces the old one, which is how a refresh drops old rows.
					if(mCurPage != 1 && mInfoList != null && mInfoList.size() != 0) {
						mInfoList.addAll(obj.getInfoList());
					} else {
						mInfoList = obj.getInfoList();
					}
					mAdapter.setDataSource(mInfoList);
					// Advanced only on a non-null result, so a null result or an error leaves the
					// same page for the next scroll or refresh to retry.
					mCurPage++;
				}
				if(vLoadingDialog != null) {
					vLoadingDialog.dismiss();
				}
				isLoading = false;
				// Hides the spinner whether a swipe or onPreExecute turned it on.
				vSwipeRefreshLayout.setRefreshing(false);
			}
			
			@Override
			public void onError(String msg) {
				if(vLoadingDialog != null) {
					vLoadingDialog.dismiss();
				}
				isLoading = false;
				vSwipeRefreshLayout.setRefreshing(false);
			}
		});
	}
	
	/**
	 * Rows use item_msg. initView stores the three TextViews in a holder under the tag_view key,
	 * and bindView reads the holder back with the same key.
	 */
	class ListAdapter extends EfficientAdapter<JSONObject> {
		private Context mContext;
		ListAdapter(Context context, List<JSONObject> dataList) {
			super(context, dataList);
			mContext = context;
		}

		@Override
		protected int getItemLayout() {
			return R.layout.item_msg;
		}

		@Override
		protected void initView(View v) {
			if(v.getTag() == null) {
				ViewHolder holder = new ViewHolder();
				holder.vTitle = (TextView) v.findViewById(R.id.title);
				holder.vContent = (TextView) v.findViewById(R.id.content);
				holder.vTime = (TextView) v.findViewById(R.id.time);
				v.setTag(R.id.tag_view, holder);
			}
		}

		@Override
		protected void bindView(View view, final JSONObject info, int position) {
			ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_view);
			if(info != null) {
				String title = info.optString("title");
				// A message with no title gets a fixed reminder label instead of a blank line.
				if(StringUtil.isEmpty(title)) {
					title = "【提醒】";
				}
				holder.vTitle.setText(title);
				holder.vContent.setText(info.optString("content"));

				// create_time is in seconds and is multiplied by 1000 to make milliseconds; a
				// missing field gives 0.
				long time = info.optLong("create_time");
				holder.vTime.setText(PublicFunction.getTimeByMillis(time * 1000L));

				// The click listener is set only for non-null items. It sends the message's msg_id
				// to UrlActivity as the "id" extra.
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						Intent intent = new Intent(mContext, UrlActivity.class);
						intent.putExtra("id", info.optString("msg_id"));
						mContext.startActivity(intent);
					}
				});
			}
		}

		private class ViewHolder {
			private TextView vTitle;
			private TextView vContent;
			private TextView vTime;
		}
	}
}
