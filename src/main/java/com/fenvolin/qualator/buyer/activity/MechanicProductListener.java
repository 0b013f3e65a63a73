package com.fenvolin.qualator.buyer.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvolin.qualator.buyer.account.UserManager;
import com.fenvolin.qualator.buyer.model.manicure.BeautyServiceItem;
import com.fenvolin.qualator.buyer.model.manicure.ManicureAddition;

/**
 * Held by the sign-in page that MakeMenicureOrderActivity.launch opens: once the buyer is signed in,
 * the manicure order opens with the product and its addition.
 */
class MechanicProductListener extends Handler {

    private final Activity activity;
    private final BeautyServiceItem item;
    private final ManicureAddition suit;

    MechanicProductListener(Looper looper, Activity activity, BeautyServiceItem item, ManicureAddition suit) {
        super(looper);
        this.activity = activity;
        this.item = item;
        this.suit = suit;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!activity.isFinishing() && UserManager.isLogin(activity)) {
            MakeMenicureOrderActivity.startDirect(activity, item, suit);
        }
    }
}
