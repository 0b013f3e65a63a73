package com.fenvolin.qualator.buyer.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.fenvolin.qualator.buyer.util.AppUtil;

/**
 * An order page's error handler: a message carrying a text shows it to the buyer.
 */
class ListPostRunnable extends Handler {

    private final BaseMakeOrderActivity page;

    ListPostRunnable(BaseMakeOrderActivity page, Looper looper) {
        super(looper);
        this.page = page;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!page.isFinishing() && msg.obj instanceof String) {
            AppUtil.makeToast(page, (String) msg.obj, Toast.LENGTH_SHORT).show();
        }
    }
}
