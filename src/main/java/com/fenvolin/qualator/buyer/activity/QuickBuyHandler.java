package com.fenvolin.qualator.buyer.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/** The quick-buy page's main-thread handler: its web clients ask it to show the page or the error view. */
final class QuickBuyHandler extends Handler {

    static final int MSG_SHOW_CONTENT = 1;
    static final int MSG_SHOW_ERROR = 2;

    private final WeakReference<QuickBuyActivity> page;

    QuickBuyHandler(QuickBuyActivity page) {
        super(Looper.getMainLooper());
        this.page = new WeakReference<>(page);
    }

    @Override
    public void handleMessage(Message msg) {
        QuickBuyActivity activity = page.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (msg.what == MSG_SHOW_CONTENT) {
            activity.showContent();
        } else if (msg.what == MSG_SHOW_ERROR) {
            activity.showError();
        }
    }
}
