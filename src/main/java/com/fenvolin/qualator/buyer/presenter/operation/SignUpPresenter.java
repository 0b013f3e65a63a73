package com.fenvolin.qualator.buyer.presenter.operation;

import com.fenvolin.qualator.buyer.model.operation.FreeFoodTasteItemBean;
import com.fenvolin.qualator.buyer.presenter.BasePresenter;
import com.fenvolin.qualator.buyer.view.operation.TasteSignUpView;
import com.jalnelix.android.lib.wdaccount.export.ACHelper;

/**
 * The free tasting page's side of a sign-up: opens the sign-up dialog for a dish the buyer has not
 * signed up for, and once the dialog tells of the sign-up, shows that dish signed up.
 */
public class SignUpPresenter extends BasePresenter<TasteSignUpView> {

    /** The dish whose sign-up dialog is open. */
    private FreeFoodTasteItemBean item;

    public void signUp(FreeFoodTasteItemBean item, String freeFoodTasteId) {
        TasteSignUpView view = getView();
        if (view == null || item == null || item.enroll) {
            return;
        }
        this.item = item;
        view.onSignUp(item, freeFoodTasteId, ACHelper.isLogin());
    }

    /** The buyer signed up for the dish of the open dialog: its row shows it. */
    public void onSignedUp(String freeFoodTasteId, String shopId) {
        FreeFoodTasteItemBean signedUp = item;
        item = null;
        if (signedUp == null) {
            return;
        }
        signedUp.enroll = true;
        if (getView() != null) {
            getView().refreshItem(signedUp.id, signedUp.keeperId);
        }
    }

    /** The sign-up was given up: a later answer no longer marks the dish. */
    public void cancel() {
        item = null;
        if (getView() != null) {
            getView().dismissSubmitDialog();
        }
    }
}
