package com.fenvolin.qualator.buyer.view.operation;

import android.view.View;

import com.fenvolin.qualator.buyer.presenter.BasePresenter;
import com.fenvolin.qualator.buyer.presenter.operation.FreeFoodTastePresenter;
import com.fenvolin.qualator.buyer.presenter.operation.KingMealListPresenter;
import com.fenvolin.qualator.buyer.view.lifeservice.AbstractBaseLinearLayout;

/**
 * The sign-up button of a king meal's or a free tasting's row: hands the tap to the row's
 * presenter.
 */
final class SignUpClickListener implements View.OnClickListener {

    private final AbstractBaseLinearLayout item;

    SignUpClickListener(AbstractBaseLinearLayout item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        BasePresenter presenter = item.getPresenter();
        if (presenter instanceof KingMealListPresenter) {
            ((KingMealListPresenter) presenter).onSignUpClick();
        } else if (presenter instanceof FreeFoodTastePresenter) {
            ((FreeFoodTastePresenter) presenter).onSignUpClick();
        }
    }
}
