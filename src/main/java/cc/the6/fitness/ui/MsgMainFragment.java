/*
 * Builds the message screen: a tab strip over a ViewPager with two tabs, a course reminder tab and
 * a system notice tab. Each page is a MsgListFragment that gets its tab id, "1" or "2", as the
 * "type" argument. mTitleList is filled before the pager adapter is set, because ContentLoader
 * reads it both for the page count and for each page's type. The tab layout is then given the same
 * titles and bound to the same pager.
 */
package cc.the6.fitness.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.the6.fitness.R;
import cc.the6.fitness.widget.sliding.FragmentPagerAdapter;
import cc.the6.fitness.widget.sliding.SlidingTabLayout;
import cc.the6.fitness.widget.sliding.TitleInfo;

import java.util.ArrayList;
import java.util.List;

public class MsgMainFragment extends BaseFragment {
	private SlidingTabLayout vSlidingTabLayout;
	private ViewPager vContentPager;

	private List<TitleInfo> mTitleList;
	/**
	 * Collects every page fragment as the adapter creates it.
	 */
	private List<BaseFragment> mFragmentList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.fragment_main_msg, container, false);
		vContentPager = (ViewPager) view.findViewById(R.id.msg_viewpager_content);
		vSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.msg_sliding_tab);

		initCategoryInfo();
		
		return view;
	}

	private void initCategoryInfo() {
		mTitleList = new ArrayList<TitleInfo>();

		mTitleList.add(new TitleInfo("1", "课程提醒"));

		mTitleList.add(new TitleInfo("2", "系统通知"));

		int iSize = mTitleList.size();

		mFragmentList = new ArrayList<BaseFragment>(iSize);

		// The offscreen limit equals the tab count, so both list pages stay loaded instead of
		// being rebuilt when the user swipes between them.
		vContentPager.setOffscreenPageLimit(iSize);
		// Uses the activity's FragmentManager, which matches the android.app Fragment type that
		// getItem returns.
		vContentPager.setAdapter(new ContentLoader(getActivity().getFragmentManager()));

		initSlidingTab();
	}

	private void initSlidingTab() {
		vSlidingTabLayout.setTabCustomViewIconWithTitle(R.layout.view_info_tab_title,
				R.id.sliding_icon, R.id.sliding_title, true);

		vSlidingTabLayout.setTabTitleColorSelector(R.color.translucent_white, R.color.white);
		vSlidingTabLayout.setTitleInfo(mTitleList, false);
		// Bound after the adapter is set on the pager and after the titles are given to the tab
		// layout.
		vSlidingTabLayout.setViewPager(vContentPager);
	}

	class ContentLoader extends FragmentPagerAdapter {
		ContentLoader(FragmentManager fm) {
			super(fm);
		}

		public int getCount() {
			return mTitleList.size();
		}

		public Fragment getItem(int position) {
			return switchFragment(position);
		}
		
		/**
		 * Makes a new MsgListFragment for the tab at position; for example, position 1 gives type
		 * "2". Each call adds another entry to mFragmentList.
		 */
		private Fragment switchFragment(int position) {
			Bundle bundle = new Bundle();
			TitleInfo info = mTitleList.get(position);
			bundle.putString("type", info.id);
			BaseFragment fragment = MsgListFragment.newInstance();
			fragment.setArguments(bundle);
			mFragmentList.add(fragment);
			return fragment;
		}
	}
}
