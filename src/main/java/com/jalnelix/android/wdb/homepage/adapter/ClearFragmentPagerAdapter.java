/*
 * Serves a list of fragments to a ViewPager through the parent FragmentPagerAdapter, with a way to
 * force pages to be added again. setFragments stores the list and sizes one pending flag per
 * fragment, and markAllPending raises every flag. When instantiateItem meets a raised flag, it
 * removes any fragment held under the page tag and adds the list's fragment through getItem, which
 * lowers the flag, so each page is replaced once per markAllPending call. setFragments must run
 * before the pager queries the adapter, because getCount and getItem read the list directly.
 */
package com.jalnelix.android.wdb.homepage.adapter;

import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jalnelix.android.wdb.homepage.widget.ScrollAbleFragment;

import java.util.List;

/**
 * Clear状态的FragmentPagerAdapter
 * 被标记过的页面在instantiateItem时会重新创建，而不是复用已有的Fragment
 */
public class ClearFragmentPagerAdapter extends FragmentPagerAdapter {

    private static final String TAG2 = "ClearFragmentPagerAdapter";
    protected List<ScrollAbleFragment> fragments;
    protected List<String> titles;
    /**
     * One flag per fragment, indexed like the list; true means the next instantiateItem for that
     * page adds it again instead of reattaching it.
     */
    protected boolean[] pendingFlags;

    public ClearFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public List<ScrollAbleFragment> getFragments() {
        return fragments;
    }

    public void setFragments(List<ScrollAbleFragment> fragments) {
        this.fragments = fragments;
        // Replacing the list discards earlier marks, and every flag starts false.
        this.pendingFlags = new boolean[fragments.size()];
    }

    public List<String> getTitles() {
        return titles;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    public void markAllPending() {
        if (pendingFlags == null) {
            return;
        }
        for (int i = 0; i < pendingFlags.length; i++) {
            pendingFlags[i] = true;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (titles == null) {
            return "";
        }
        return titles.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = fragments.get(position % fragments.size());
        Log.i(TAG2, "getItem:position="+position+",fragment:" + fragment.getClass().getName() + ",fragment.tag=" + fragment.getTag());
        // Lowers the mark so the page is reattached normally next time. Positions wrap by the list
        // size, e.g. position 5 with 3 fragments uses index 2.
        pendingFlags[position % pendingFlags.length] = false;
        return fragments.get(position % fragments.size());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        final long itemId = getItemId(position);

        // Do we already have this fragment?
        String name = makeFragmentName(container.getId(), itemId);
        Fragment fragment = mFragmentManager.findFragmentByTag(name);
        // A marked page is added again; a fragment already under this tag in the FragmentManager is
        // removed first.
        if (fragment == null || (pendingFlags != null && pendingFlags[position % pendingFlags.length])) {
            // 如果没有或已被标记，创建一个
            if (fragment != null) {
                mCurTransaction.remove(fragment);
            }
            // getItem returns the instance held in the list, not a newly built one, and clears its
            // flag.
            fragment = getItem(position);
            mCurTransaction.add(container.getId(), fragment,
                    makeFragmentName(container.getId(), itemId));
        } else {
            // 如果有，复用
            mCurTransaction.attach(fragment);
        }
        // Pages other than the current primary start with menu and user-visible hint off; the
        // parent's setPrimaryItem turns them on once selected.
        if (!fragment.equals(mCurrentPrimaryItem)) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }

        return fragment;
    }
}
