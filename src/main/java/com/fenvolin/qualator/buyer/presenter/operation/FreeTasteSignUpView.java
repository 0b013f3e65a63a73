package com.fenvolin.qualator.buyer.presenter.operation;

/**
 * The free tasting's sign-up dialog.
 */
public interface FreeTasteSignUpView {
    String getName();

    String getPhone();

    void showLoading();

    void hideLoading();

    /** Closes the dialog once the sign-up is over. */
    void submitSignUp();

    FreeTasteSignUpHost getSignUpHost();
}
