package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvolin.qualator.buyer.account.UserManager;
import com.fenvolin.qualator.buyer.model.service.GoodsItem;

/**
 * Held by the sign-in page that MakeHouseworkOrderActivity.start opens: once the buyer is signed in,
 * the housework order form opens for the item.
 */
class HouseworkHandler extends Handler {

    private final Activity activity;
    private final GoodsItem item;

    HouseworkHandler(Looper looper, Activity activity, GoodsItem item) {
        super(looper);
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!activity.isFinishing() && UserManager.isLogin(activity)) {
            MakeHouseworkOrderActivity.launchDirect(activity, item);
        }
    }
}
