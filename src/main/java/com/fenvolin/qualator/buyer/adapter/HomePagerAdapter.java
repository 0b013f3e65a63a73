package com.fenvolin.qualator.buyer.adapter;

import androidx.fragment.app.FragmentManager;

import com.fenvolin.qualator.buyer.fragment.FragmentTabAdapter;
import com.fenvolin.qualator.buyer.fragment.attention.BaseHomeFeedFragment;

import java.util.List;

/**
 * The older home page's feed tabs: the tab pager over its feed pages, which the page reaches by
 * position.
 */
public class HomePagerAdapter extends FragmentTabAdapter {
    private final List<BaseHomeFeedFragment> fragmentList;

    public HomePagerAdapter(FragmentManager fm, List<BaseHomeFeedFragment> fragments, List<String> titles) {
        super(fm, fragments, titles);
        this.fragmentList = fragments;
    }

    public List<BaseHomeFeedFragment> getFragmentList() {
        return fragmentList;
    }
}
