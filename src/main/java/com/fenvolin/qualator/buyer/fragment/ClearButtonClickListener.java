package com.fenvolin.qualator.buyer.fragment;

import android.view.View;

/**
 * The collected goods' footer button: asks whether to clear the goods that are no longer sold.
 */
final class ClearButtonClickListener implements View.OnClickListener {
    private final ProductCollectFragment fragment;

    ClearButtonClickListener(ProductCollectFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showClearInvalidDialog();
    }
}
