package com.fenvolin.qualator.buyer.activity.search;

import android.os.Handler;
import android.view.View;
import android.widget.ListView;

/**
 * Back to the top of the shop results: once the smooth scroll has run, the list is put at its first
 * row, the button hides and scrolling may move the title bar again.
 */
final class BackToTopRunnable implements Runnable {
    private final SearchShopResultActivity page;
    private final Handler handler;

    BackToTopRunnable(SearchShopResultActivity page, Handler handler) {
        this.page = page;
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.removeCallbacks(this);
        if (page.listView != null) {
            ((ListView) page.listView.getRefreshableView()).setSelection(0);
        }
        page.upButton.setVisibility(View.GONE);
        page.isNormalActivityFinish();
        page.autoScroll = true;
    }
}
