package com.fenvolin.qualator.buyer.fragment.operation;

import android.view.View;

import com.fenvolin.qualator.buyer.mvp.presenter.SignUpPresenter;

/**
 * The sign-up dialog's cancel button: the sign-up is dropped and the dialog closes.
 */
final class CancelSignUpClickListener implements View.OnClickListener {
    private final KingMealSignUpDialog dialog;

    CancelSignUpClickListener(KingMealSignUpDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        ((SignUpPresenter) dialog.getPresenter()).cancel();
    }
}
