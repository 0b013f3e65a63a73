package com.fenvolin.qualator.buyer.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvolin.qualator.buyer.account.UserManager;

/**
 * An order page's main handler: the sign-in page that checkLogin opens answers here, and once the
 * buyer is signed in the order goes on.
 */
class StickyScrollListener extends Handler {

    private final BaseMakeOrderActivity page;

    StickyScrollListener(BaseMakeOrderActivity page, Looper looper) {
        super(looper);
        this.page = page;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!page.isFinishing() && UserManager.isLogin(page)) {
            page.makeOrder();
        }
    }
}
