package com.fenvolin.qualator.buyer.activity.operation;

import android.content.DialogInterface;

/**
 * The tasting's submit dialog was cancelled: the sign-up is given up.
 */
final class AnimationEndListener implements DialogInterface.OnCancelListener {
    private final FreeFoodTasteActivity activity;

    AnimationEndListener(FreeFoodTasteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.signUpPresenter != null) {
            activity.signUpPresenter.cancel();
        }
    }
}
