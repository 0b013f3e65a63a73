package com.jalnelix.android.wdb.business.common.base;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of the given fragments and titles that can first drop the fragments a fragment manager
 * kept from an earlier pager (after the activity was recreated), so the freshly built ones show.
 */
public class ClearFragmentPagerAdapter extends FragmentPagerAdapter {
    /** The tag prefix FragmentPagerAdapter gives the fragments it adds. */
    private static final String PAGER_TAG_PREFIX = "android:switcher:";

    private final FragmentManager fragmentManager;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titleList = new ArrayList<>();

    public ClearFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        this.fragmentManager = fm;
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments == null ? new ArrayList<Fragment>() : fragments;
        notifyDataSetChanged();
    }

    public void setTitleList(List<String> titleList) {
        this.titleList = titleList == null ? new ArrayList<String>() : titleList;
    }

    /** Removes the pager fragments the fragment manager still holds. */
    public void clearCacheFragments() {
        List<Fragment> added = fragmentManager.getFragments();
        if (added == null || added.isEmpty()) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        boolean removed = false;
        for (Fragment fragment : added) {
            String tag = fragment == null ? null : fragment.getTag();
            if (tag != null && tag.startsWith(PAGER_TAG_PREFIX) && !fragments.contains(fragment)) {
                transaction.remove(fragment);
                removed = true;
            }
        }
        if (removed) {
            transaction.commitNowAllowingStateLoss();
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position < titleList.size() ? titleList.get(position) : "";
    }
}
