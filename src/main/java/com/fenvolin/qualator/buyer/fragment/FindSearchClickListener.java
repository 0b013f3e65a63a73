package com.fenvolin.qualator.buyer.fragment;

import android.view.View;

import java.util.HashMap;

import com.jalnelix.android.wdb.route.WDBRoute;

/**
 * The find page's search bar: opens the search page.
 */
class FindSearchClickListener implements View.OnClickListener {
    private final FindFragment fragment;

    FindSearchClickListener(FindFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.getActivity() != null) {
            WDBRoute.searchNew(fragment.getActivity(), new HashMap<String, String>());
        }
    }
}
