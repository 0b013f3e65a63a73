package com.fenvolin.qualator.buyer.adapter;

/**
 * The feed list's adapter, here only the callback of a page whose list turned out empty.
 */
public class FeedAdapter {

    /**
     * Told when the list has nothing to show, so the page shows its no-data state.
     */
    public interface OnNoDataCallBack {
        void showNoDataCallBack();
    }
}
