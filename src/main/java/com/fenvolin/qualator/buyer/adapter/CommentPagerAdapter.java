package com.fenvolin.qualator.buyer.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * The comment pages of a manicurist (all, good, normal, bad) in a pager: it becomes the pager's
 * adapter and tells the listener of each page shown.
 */
public class CommentPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList fragments;

    public CommentPagerAdapter(FragmentManager fm, ViewPager viewPager, ArrayList fragments,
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
