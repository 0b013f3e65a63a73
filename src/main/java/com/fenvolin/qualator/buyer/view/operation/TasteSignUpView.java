package com.fenvolin.qualator.buyer.view.operation;

import com.fenvolin.qualator.buyer.model.operation.FreeFoodTasteItemBean;

/**
 * The free tasting page as its sign-up presenter drives it.
 */
public interface TasteSignUpView {
    /** Opens the sign-up dialog for this dish of the tasting, telling it whether the buyer is signed in. */
    void onSignUp(FreeFoodTasteItemBean item, String freeFoodTasteId, boolean userStatus);

    /** Binds the row of this dish again. */
    void refreshItem(String id, String keeperId);

    void showSubmitDialog();

    void dismissSubmitDialog();
}
