package com.fenvolin.qualator.buyer.fragment.operation;

import android.view.View;

/**
 * The free tasting sign-up's submit button: sends the name and phone entered.
 */
final class SubmitButtonClickListener implements View.OnClickListener {
    private final FreeFoodTasteSignUpDialog dialog;

    SubmitButtonClickListener(FreeFoodTasteSignUpDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.signUpPresenter.submit();
    }
}
