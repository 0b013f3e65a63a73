package com.fenvolin.qualator.buyer.activity.operation;

import android.content.DialogInterface;

/**
 * The tasting's loading dialog was cancelled: the running page's answer no longer counts.
 */
final class MaskClickListener implements DialogInterface.OnCancelListener {
    private final FreeFoodTasteActivity activity;

    MaskClickListener(FreeFoodTasteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.tastePresenter != null) {
            activity.tastePresenter.cancelLoading();
        }
    }
}
