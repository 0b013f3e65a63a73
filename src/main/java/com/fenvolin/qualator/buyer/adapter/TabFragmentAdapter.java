package com.fenvolin.qualator.buyer.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab pages of a pager, each with its title: the feed pager's adapter, given its pages and
 * titles when it is made.
 */
public class TabFragmentAdapter extends melrelor.feed2.TabFragmentAdapter {

    public TabFragmentAdapter(FragmentManager fm, List<? extends Fragment> fragments, List<String> titles) {
        super(fm);
        setFragments(new ArrayList<Fragment>(fragments));
        setTitles(titles);
    }
}
