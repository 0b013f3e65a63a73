package com.fenvolin.qualator.buyer.fragment.operation;

import android.content.DialogInterface;

import com.fenvolin.qualator.buyer.mvp.presenter.SignUpPresenter;

/**
 * A cancelled sign-up progress (of the king meal's or the free tasting's dialog): the running
 * sign-up's answer no longer counts.
 */
final class LoadingCancelListener implements DialogInterface.OnCancelListener {
    private final KingMealSignUpDialog kingMealDialog;
    private final FreeFoodTasteSignUpDialog tasteDialog;

    LoadingCancelListener(KingMealSignUpDialog dialog) {
        this.kingMealDialog = dialog;
        this.tasteDialog = null;
    }

    LoadingCancelListener(FreeFoodTasteSignUpDialog dialog) {
        this.kingMealDialog = null;
        this.tasteDialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface d) {
        if (kingMealDialog != null && kingMealDialog.getPresenter() != null) {
            ((SignUpPresenter) kingMealDialog.getPresenter()).cancelRequest();
        }
        if (tasteDialog != null && tasteDialog.signUpPresenter != null) {
            tasteDialog.signUpPresenter.cancelRequest();
        }
    }
}
