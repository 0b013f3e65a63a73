package com.jalnelix.live.push.activity;

import android.view.View;

/**
 * Cancel leaves without choosing.
 */
final class GoodsCancelClickListener implements View.OnClickListener {
    private final ChooseGoodsActivity activity;

    GoodsCancelClickListener(ChooseGoodsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
