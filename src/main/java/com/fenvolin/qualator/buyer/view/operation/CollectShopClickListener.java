package com.fenvolin.qualator.buyer.view.operation;

import android.view.View;

import com.fenvolin.qualator.buyer.presenter.operation.FreeFoodTasteSuccessPresenter;

/**
 * The sign-up success header's follow button: follows the tasting's shop.
 */
final class CollectShopClickListener implements View.OnClickListener {

    private final FreeFoodTasteSuccessHeader header;

    CollectShopClickListener(FreeFoodTasteSuccessHeader header) {
        this.header = header;
    }

    @Override
    public void onClick(View v) {
        ((FreeFoodTasteSuccessPresenter) header.getPresenter()).onCollectClick(v.getContext());
    }
}
