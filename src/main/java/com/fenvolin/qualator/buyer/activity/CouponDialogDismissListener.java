package com.fenvolin.qualator.buyer.activity;

import android.content.DialogInterface;

/**
 * When the coupon picker's progress dialog closes, a pick has ended: the list is asked again, so
 * each coupon shows the status the server now holds.
 */
final class CouponDialogDismissListener implements DialogInterface.OnDismissListener {
    private final CouponActivity activity;

    CouponDialogDismissListener(CouponActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.couponPresenter.refresh();
    }
}
