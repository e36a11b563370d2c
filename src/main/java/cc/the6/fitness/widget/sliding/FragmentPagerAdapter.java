/*
 * ViewPager calls instantiateItem and destroyItem for the pages it adds or drops. Both only queue
 * work on one shared transaction, begun lazily by whichever comes first. finishUpdate then commits
 * that transaction and runs it at once. Pages are found again by tag, so a fragment the
 * FragmentManager restored after recreation is reused instead of asking getItem. The pager needs
 * an id, since both the tag and the add use it.
 */
package cc.the6.fitness.widget.sliding;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter over the framework FragmentManager. Each page is one fragment from getItem, added
 * into the pager under a tag made of the pager id and the position. A page leaving the offscreen
 * range is detached, not removed, so getItem runs once per page and a returning page is attached
 * again with its state.
 */
public abstract class FragmentPagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    // Collects the adds and attaches of one pager update; committed in finishUpdate.
    private FragmentTransaction mCurTransaction = null;

    public FragmentPagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * The fragment for a page, asked only the first time the page is shown.
     */
    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        String name = makeFragmentName(container.getId(), position);
        // A fragment under this tag was detached earlier or restored with the activity; attaching
        // it builds its view again.
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        if (fragment != null) {
            mCurTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            // Added into the pager view itself, found by its id.
            mCurTransaction.add(container.getId(), fragment, name);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        mCurTransaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // commitAllowingStateLoss lets a page change after onSaveInstanceState go through, at
            // the cost that such a change can be lost if the activity is restored.
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            // The pager looks the page views up right after this, so the fragments must have
            // built them.
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the fragment, so a page matches its fragment's root view.
        return ((Fragment) object).getView() == view;
    }

    private static String makeFragmentName(int viewId, int position) {
        return "android:switcher:" + viewId + ":" + position;
    }
}
