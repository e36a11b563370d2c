/*
 * setTabCustomViewIconWithTitle and setTitleInfo each rebuild the strip through populateTabStrip.
 * The rebuild inflates mTabLayoutId and looks up the title view, so the layout ids must be set
 * before a non-empty title list arrives, and every tab layout needs both the title and the icon
 * view. setTabTitleColorSelector, setViewPager and each rebuild go through updateSelected, the one
 * place that marks the selected tab. mCurPosition carries the selection across rebuilds. A tab tap
 * reads vViewPager, so the pager must be set before tabs are tapped.
 */
package cc.the6.fitness.widget.sliding;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab strip over a ViewPager. One tab per TitleInfo, inflated from the caller's tab layout with
 * the title in its title view; the tabs share the strip's width. A tap on a tab switches the page,
 * and a page change recolours the titles and shows the icon view (the tab's marker) on the
 * selected tab only.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Sole child of the scroll view; with fill-viewport and weight 1 tabs, the tabs share the
     * visible width when they fit.
     */
    private LinearLayout mTabStrip;
    private ViewPager vViewPager;
    private List<TitleInfo> mTitleList = new ArrayList<TitleInfo>();

    private int mTabLayoutId = 0;
    private int mTabIconId = 0;
    private int mTabTitleId = 0;
    // Whether the icon view marks the selected tab; without it the icon view stays hidden.
    private boolean mShowIcon = false;
    // Whether a tap on a tab scrolls to the page or jumps there at once.
    private boolean mSmoothScroll = false;

    /**
     * Resolved colours, not resource ids; both stay 0 until setTabTitleColorSelector runs.
     */
    private int mNormalColor;
    private int mSelectedColor;
    /**
     * Kept across strip rebuilds, so a new title list shows the same index as selected.
     */
    private int mCurPosition = 0;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the scroll view's width, which the tabs' weights then divide.
        setFillViewport(true);
        mTabStrip = new LinearLayout(context);
        mTabStrip.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Each tab is inflated from layoutResId; titleViewId is the TextView for the title and
     * iconViewId the view shown on the selected tab when showIcon is true.
     */
    public void setTabCustomViewIconWithTitle(int layoutResId, int iconViewId, int titleViewId, boolean showIcon) {
        mTabLayoutId = layoutResId;
        mTabIconId = iconViewId;
        mTabTitleId = titleViewId;
        mShowIcon = showIcon;
        populateTabStrip();
    }

    /**
     * Colour resources for the titles of the other tabs and of the selected tab.
     */
    public void setTabTitleColorSelector(int normalColorRes, int selectedColorRes) {
        mNormalColor = getResources().getColor(normalColorRes);
        mSelectedColor = getResources().getColor(selectedColorRes);
        updateSelected(mCurPosition);
    }

    /**
     * The tabs, in page order. smoothScroll decides whether a tap animates the page change.
     */
    public void setTitleInfo(List<TitleInfo> titles, boolean smoothScroll) {
        // The list is stored as given, not copied; later changes to it show only after the next
        // rebuild.
        mTitleList = titles;
        mSmoothScroll = smoothScroll;
        populateTabStrip();
    }

    public void setViewPager(ViewPager viewPager) {
        vViewPager = viewPager;
        // Page changes, whether from a swipe or a tab tap, reach the strip only through this
        // listener.
        vViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateSelected(position);
            }
        });
        // Marks the pager's current page at once, before any page change happens.
        updateSelected(vViewPager.getCurrentItem());
    }

    private void populateTabStrip() {
        mTabStrip.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < mTitleList.size(); i++) {
            // Inflated against the strip but not attached, so the layout root's attributes are
            // read; the weight-1 LayoutParams passed to addView below then replace them.
            View tabView = inflater.inflate(mTabLayoutId, mTabStrip, false);
            TextView vTitle = (TextView) tabView.findViewById(mTabTitleId);
            vTitle.setText(mTitleList.get(i).title);
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This only asks the pager to change page; the strip updates when
                    // onPageSelected comes back.
                    vViewPager.setCurrentItem(position, mSmoothScroll);
                }
            });
            mTabStrip.addView(tabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        updateSelected(mCurPosition);
    }

    private void updateSelected(int position) {
        mCurPosition = position;
        for (int i = 0; i < mTabStrip.getChildCount(); i++) {
            View tabView = mTabStrip.getChildAt(i);
            // setSelected lets state-list drawables in the tab layout follow the selection.
            boolean selected = i == position;
            tabView.setSelected(selected);
            TextView vTitle = (TextView) tabView.findViewById(mTabTitleId);
            vTitle.setTextColor(selected ? mSelectedColor : mNormalColor);
            View vIcon = tabView.findViewById(mTabIconId);
            // INVISIBLE rather than GONE, so a tab keeps the same size whether or not its marker
            // shows.
            vIcon.setVisibility(mShowIcon && selected ? View.VISIBLE : View.INVISIBLE);
        }
        // Keeps the selected tab in view when the tabs are wider than the strip.
        View selectedTab = mTabStrip.getChildAt(position);
        // getWidth() is 0 before the first layout, when there is nothing to centre against.
        if (selectedTab != null && getWidth() > 0) {
            // Centres the tab: e.g. a 360 px wide view and a tab 120 wide at left 500 scroll to
            // 500 - 120 = 380; the scroll view clamps targets past either end.
            smoothScrollTo(selectedTab.getLeft() - (getWidth() - selectedTab.getWidth()) / 2, 0);
        }
    }
}
