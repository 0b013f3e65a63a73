package com.fenvolin.qualator.buyer.fragment;

import androidx.fragment.app.FragmentManager;

/**
 * The tab pager of the collection and mine pages: the same pager as the home pages'.
 */
public class FragmentTabAdapter extends HomePagesAdapter {
    public FragmentTabAdapter(FragmentManager fm) {
        super(fm);
    }
}
