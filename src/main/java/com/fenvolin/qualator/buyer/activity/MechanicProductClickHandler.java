package com.fenvolin.qualator.buyer.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenvolin.qualator.buyer.account.UserManager;

/**
 * The manicure order's sign-in handler: the sign-in page that its next step's check opens answers
 * here, and once the buyer is signed in the order goes on to the second step.
 */
class MechanicProductClickHandler extends Handler {

    private final MakeMenicureOrderActivity page;

    MechanicProductClickHandler(MakeMenicureOrderActivity page, Looper looper) {
        super(looper);
        this.page = page;
    }

    @Override
    public void handleMessage(Message msg) {
        if (!page.isFinishing() && UserManager.isLogin(page)) {
            page.forwardNextStep();
        }
    }
}
