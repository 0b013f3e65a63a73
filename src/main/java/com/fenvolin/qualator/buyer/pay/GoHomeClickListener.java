package com.fenvolin.qualator.buyer.pay;

import android.view.View;

import com.jalnelix.android.wdb.route.WDBRoute;

/**
 * "Keep shopping" on the pay result page: sends "pay_success", goes to the home tab and closes
 * the page.
 */
class GoHomeClickListener implements View.OnClickListener {

    private final PayResultActivity activity;

    GoHomeClickListener(PayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.applyIntentParams();
        WDBRoute.home(activity, "home");
        activity.finish();
    }
}
