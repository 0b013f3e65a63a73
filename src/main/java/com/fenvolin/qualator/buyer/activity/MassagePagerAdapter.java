package com.fenvolin.qualator.buyer.activity;

import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.fenvolin.qualator.buyer.adapter.CommentPagerAdapter;

import java.util.ArrayList;

/**
 * The massage pages (products, technicians) in a pager, as the comment pages are: it becomes the
 * pager's adapter and tells the listener of each page shown.
 */
final class MassagePagerAdapter extends CommentPagerAdapter {

    MassagePagerAdapter(FragmentManager fm, ViewPager viewPager, ArrayList fragments,
            ViewPager.OnPageChangeListener listener) {
        super(fm, viewPager, fragments, listener);
    }
}
