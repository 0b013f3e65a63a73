package com.fenvolin.qualator.buyer.listener;

import com.fenvolin.qualator.buyer.scroll.ListScrollHelper;

/**
 * The list scroll listener of the search result pages, which load further results and report what was
 * shown from the visible rows.
 */
public class ScrollLoadListener extends ListScrollHelper {

    public ScrollLoadListener(ScrollCallback callback) {
        super(callback);
    }
}
