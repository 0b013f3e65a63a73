package com.fenvolin.qualator.buyer.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fenvolin.qualator.buyer.fragment.FocusFragment;

import java.util.List;

/**
 * A tag's feed tabs: one FocusFragment a page, titled by the same index of the title list.
 */
public class FocusTabPagerAdapter extends FragmentStatePagerAdapter {

    private final List<FocusFragment> fragments;
    private final List<String> titles;

    public FocusTabPagerAdapter(FragmentManager fm, List<FocusFragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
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
        return titles.get(position);
    }
}
