package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvolin.qualator.buyer.account.UserManager;
import com.fenvolin.qualator.buyer.model.massage.MassageProduct;

/**
 * Held by the sign-in page that MakeMassageOrderActivity.launch opens: once the buyer is signed in,
 * the massage order opens with the product, worker, total and quantity.
 */
class MassageOrderHandler extends Handler {

    private final Activity activity;
    private final MassageProduct product;
    private final String workerId;
    private final double totalPrice;
    private final int quantity;

    MassageOrderHandler(Looper looper, Activity activity, MassageProduct product, String workerId,
            double totalPrice, int quantity) {
        super(looper);
        this.activity = activity;
        this.product = product;
        this.workerId = workerId;
        this.totalPrice = totalPrice;
        this.quantity = quantity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!activity.isFinishing() && UserManager.isLogin(activity)) {
            MakeMassageOrderActivity.startDirect(activity, product, workerId, totalPrice, quantity);
        }
    }
}
