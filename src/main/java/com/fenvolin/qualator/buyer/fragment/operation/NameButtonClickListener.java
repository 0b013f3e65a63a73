package com.fenvolin.qualator.buyer.fragment.operation;

import android.view.View;

/**
 * The free tasting sign-up's first button, beside the name: it drops the sign-up and closes the
 * dialog, as the king meal's cancel button does.
 */
final class NameButtonClickListener implements View.OnClickListener {
    private final FreeFoodTasteSignUpDialog dialog;

    NameButtonClickListener(FreeFoodTasteSignUpDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.signUpPresenter.cancelRequest();
        dialog.submitSignUp();
    }
}
