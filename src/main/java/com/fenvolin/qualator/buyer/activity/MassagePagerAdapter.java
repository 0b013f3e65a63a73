package com.fenvolin.qualator.buyer.activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * The massage pages (products, technicians) in a pager: it becomes the pager's adapter and tells
 * the listener of each page shown.
 */
final class MassagePagerAdapter extends FragmentPagerAdapter {
    private final ArrayList fragments;

    MassagePagerAdapter(FragmentManager fm, ViewPager viewPager, ArrayList fragments,
            ViewPager.OnPageChangeListener listener) {
        super(fm);
        this.fragments = fragments;
        viewPager.setAdapter(this);
        viewPager.addOnPageChangeListener(listener);
    }

    @Override
    public Fragment getItem(int position) {
        return (Fragment) fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
