package com.fenvolin.qualator.buyer.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The home page's tab pager: one fragment per tab, titled by the list set beside it.
 */
public class HomePagesAdapter extends FragmentStatePagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public HomePagesAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setFragments(List<? extends Fragment> list) {
        fragments.clear();
        if (list != null) {
            fragments.addAll(list);
        }
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    public void setTitles(List<String> list) {
        titles.clear();
        if (list != null) {
            titles.addAll(list);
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
        return position < titles.size() ? titles.get(position) : null;
    }
}
