package com.fenvolin.qualator.buyer.activity.search;

import com.jalnelix.lib.pulltorefresh.recyclerview.listener.OnItemExposureListener;

/**
 * Half a second after the SPU page opens: the shops then in sight are reported.
 */
final class SubPageDelayedTask implements Runnable {
    private final SearchProductResultSPUSubPageActivity page;

    SubPageDelayedTask(SearchProductResultSPUSubPageActivity page) {
        this.page = page;
    }

    @Override
    public void run() {
        if (!page.isFinishing() && page.adapter != null) {
            page.reportShopExposure(OnItemExposureListener.TYPE_DATA, 0, page.adapter.getData().size());
        }
    }
}
