/*
 * Lets the user pick a movement from three tabs, with ids "0", "1" and "2", shown over a
 * ViewPager. init sets the title, hides the right-hand action and calls initCategoryInfo.
 * initCategoryInfo builds the tab list, sizes the pager, gives it a ContentLoader adapter and then
 * calls initSlidingTab to attach the tab strip. ContentLoader counts pages from mTitleList and
 * creates one fragment per position from that position's TitleInfo id.
 */
package cc.the6.fitness.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import cc.the6.fitness.R;
import cc.the6.fitness.widget.sliding.FragmentPagerAdapter;
import cc.the6.fitness.widget.sliding.SlidingTabLayout;
import cc.the6.fitness.widget.sliding.TitleInfo;

import java.util.ArrayList;
import java.util.List;

public class MovementSelectActivity extends BaseActivity {

    @Bind(R.id.back)
    public ImageView vBack = null;

    @Bind(R.id.title)
    public TextView vTitle = null;
    @Bind(R.id.right_txt)
    public TextView vAdd = null;

    @Bind(R.id.movement_sliding_tab)
    public SlidingTabLayout vSlidingTabLayout;
    @Bind(R.id.movement_viewpager)
    public ViewPager vContentPager;

    private List<TitleInfo> mTitleList;
    /**
     * Collects fragments in the order ContentLoader creates them, which is not necessarily tab
     * order.
     */
    private List<BaseFragment> mFragmentList;

    public MovementSelectActivity() {
        super(R.layout.activity_movement_select);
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
    }

    @Override
    protected void init() {
        vTitle.setText("选择动作");
        vAdd.setVisibility(View.GONE);

        initCategoryInfo();
    }

    /**
     * Tab order in mTitleList is the page order: position 0 is "0", 1 is "1" and 2 is "2".
     */
    private void initCategoryInfo() {
        mTitleList = new ArrayList<>();
        TitleInfo info = null;
        info = new TitleInfo("0", "全部");
        mTitleList.add(info);
        info = new TitleInfo("1", "我的");
        mTitleList.add(info);
        info = new TitleInfo("2", "收藏");
        mTitleList.add(info);

        int iSize = mTitleList.size();
        //初始化Fragment数量
        mFragmentList = new ArrayList<>(iSize);
        // Sets the off-screen page limit to the tab count, 3, so the pager may keep every page
        // alive rather than rebuilding pages as the user swipes.
        vContentPager.setOffscreenPageLimit(iSize);

        ContentLoader mContentLoader = new ContentLoader(getFragmentManager());
        vContentPager.setAdapter(mContentLoader);

        initSlidingTab();
    }

    /**
     * setViewPager runs last, so the pager it receives already has its adapter and three pages.
     */
    private void initSlidingTab() {
        vSlidingTabLayout.setTabCustomViewIconWithTitle(R.layout.view_tab_title, R.id.sliding_icon, R.id.sliding_title, true);
        vSlidingTabLayout.setTabTitleColorSelector(R.color.gray1, R.color.main_red);
        vSlidingTabLayout.setTitleInfo(mTitleList, false);
        vSlidingTabLayout.setViewPager(vContentPager);
    }

    class ContentLoader extends FragmentPagerAdapter {
        ContentLoader(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return mTitleList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return switchFragment(position);
        }

        /**
         * The fragment is chosen by the tab's id, not by its position. An id matching no case
         * returns null and adds nothing to mFragmentList. Each created fragment gets a new, empty
         * Bundle as its arguments.
         */
        private Fragment switchFragment(int position) {
            BaseFragment fragment = null;
            Bundle bundle = new Bundle();
            TitleInfo info = mTitleList.get(position);

            String tid = info.id;
            switch (tid) {
                case "0":
                    fragment = AllMovementListFragment.newInstance();
                    break;
                case "1":
                    fragment = AllMovementListFragment.newInstance();
                    break;
                case "2":
                    fragment = AllMovementListFragment.newInstance();
                    break;
            }
            if (fragment != null) {
                fragment.setArguments(bundle);
                mFragmentList.add(fragment);
            }
            return fragment;
        }
    }
}
