/*
 * Exposes fragments and titles to a ViewPager through FragmentStatePagerAdapter. Because
 * getItemPosition returns POSITION_NONE, notifyDataSetChanged drops every page and rebuilds it
 * from getItem, so a replaced list takes effect.
 */
package com.jalnelix.android.wdb.homepage.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class ClearScrollFragmentAdapter extends FragmentStatePagerAdapter {
    protected List<Fragment> fragments;
    protected List<String> titles;

    public ClearScrollFragmentAdapter(FragmentManager fm) {
        super(fm);
    }


    public List<Fragment> getFragments() {
        return fragments;
    }

    public void setFragments(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    public List<String> getTitles() {
        return titles;
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (titles == null) {
            return "";
        }
        return titles.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // Zero until titles are set, even when fragments are. After that the count follows the
        // fragment list, so titles needs at least as many entries for getPageTitle.
        return null == titles ? 0 : fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = fragments.get(position % fragments.size());
        return fragments.get(position % fragments.size());
    }
}
