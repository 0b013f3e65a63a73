package com.fenvolin.qualator.buyer.activity;

import android.text.TextUtils;
import android.view.View;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

/**
 * Whether the chat page's target is a seller: a seller's page shows its titlebar action (the shop).
 */
class CheckSellerCallback extends ThorCallback<Boolean> {

    private final IMChartActivity activity;

    CheckSellerCallback(IMChartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ThorStatus status, Boolean isSeller) {
        if (!activity.isFinishing()) {
            activity.setVisibility(Boolean.TRUE.equals(isSeller) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onFailure(ThorException e) {
        if (!activity.isFinishing() && !TextUtils.isEmpty(e.getMessage())) {
            ToastManager.appDefaultToast(activity, e.getMessage());
        }
    }
}
