package com.fenvolin.qualator.buyer.presenter.operation;

/**
 * The page under the free tasting's sign-up dialog, told when the buyer has signed up.
 */
public interface FreeTasteSignUpHost {
    void onSignedUp(String freeFoodTasteId, String shopId);
}
