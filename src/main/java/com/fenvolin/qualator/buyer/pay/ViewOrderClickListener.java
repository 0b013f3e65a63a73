package com.fenvolin.qualator.buyer.pay;

import android.view.View;

import com.fenvolin.qualator.buyer.vap.api.commserver.CommonService;

/**
 * "View order" on the pay result page: opens the detail of the order just paid.
 */
class ViewOrderClickListener implements View.OnClickListener {

    private final PayResultActivity activity;

    ViewOrderClickListener(PayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CommonService.orderDetail(activity, activity.orderId);
        activity.finish();
    }
}
