package com.fenvolin.qualator.buyer.fragment.operation;

import android.view.View;

import com.fenvolin.qualator.buyer.mvp.presenter.SignUpPresenter;

/**
 * The sign-up dialog's confirm button: sends the name and phone entered.
 */
final class ConfirmSignUpClickListener implements View.OnClickListener {
    private final KingMealSignUpDialog dialog;

    ConfirmSignUpClickListener(KingMealSignUpDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        ((SignUpPresenter) dialog.getPresenter()).confirm();
    }
}
