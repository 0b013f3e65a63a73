package com.jalnelix.live.push.activity;

import android.view.View;

/**
 * The toolbar's back arrow leaves without choosing.
 */
final class ChooseGoodsBackClickListener implements View.OnClickListener {
    private final ChooseGoodsActivity activity;

    ChooseGoodsBackClickListener(ChooseGoodsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
