package com.fenvolin.qualator.buyer.fragment;

import android.widget.AbsListView;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.wdb.search.util.ColorUtil;

/**
 * The find page's list scroll: the search bar turns from clear to the main colour as the zoom
 * header scrolls away (fully coloured once the header's height has gone by).
 */
class FindScrollListener implements AbsListView.OnScrollListener {
    private final FindFragment fragment;
    private final int headerHeight;

    FindScrollListener(FindFragment fragment, int headerHeight) {
        this.fragment = fragment;
        this.headerHeight = headerHeight;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (fragment.searchBar == null || fragment.getActivity() == null || headerHeight <= 0) {
            return;
        }
        float fraction = 1.0f;
        if (firstVisibleItem == 0 && view.getChildCount() > 0) {
            fraction = Math.min(1.0f, Math.max(0.0f, -view.getChildAt(0).getTop() / (float) headerHeight));
        }
        fragment.searchBar.setBackgroundColor(ColorUtil.alphaColor(fraction,
                fragment.getResources().getColor(R.color.wdb_main_color)));
    }
}
