package com.fenvolin.qualator.buyer.view.operation;

import android.view.View;

import com.fenvolin.qualator.buyer.presenter.operation.FreeFoodTastePresenter;

/**
 * A free tasting dish's picture: opens the dish's goods page.
 */
final class LogoClickListener implements View.OnClickListener {

    private final FreeFoodTasteListItem item;

    LogoClickListener(FreeFoodTasteListItem item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        ((FreeFoodTastePresenter) item.getPresenter()).onImageClick();
    }
}
