package com.fenvolin.qualator.buyer.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.fenvolin.qualator.buyer.adapter.pager.ShopFragmentPagerAdapter;

import java.util.List;

/**
 * The pager of the personal dynamic page: the same fragment-and-title pager as the shop pages'.
 */
public class TabFragmentPagerAdapter extends ShopFragmentPagerAdapter {
    public TabFragmentPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments, List<String> titles) {
        super(fm, fragments, titles);
    }
}
