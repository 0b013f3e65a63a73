package com.fenvolin.qualator.buyer.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * The tab pager of the collection and mine pages: the same pager as the home pages'.
 */
public class FragmentTabAdapter extends HomePagesAdapter {
    public FragmentTabAdapter(FragmentManager fm) {
        super(fm);
    }

    /** The pager with its pages and their titles. */
    public FragmentTabAdapter(FragmentManager fm, List<? extends Fragment> fragments, List<String> titles) {
        super(fm);
        setFragments(fragments);
        setTitles(titles);
    }
}
