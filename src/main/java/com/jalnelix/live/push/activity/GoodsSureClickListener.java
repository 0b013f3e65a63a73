package com.jalnelix.live.push.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import java.util.ArrayList;

/**
 * Confirm hands the chosen goods' ids and their number back to the create page.
 */
final class GoodsSureClickListener implements View.OnClickListener {
    private final ChooseGoodsActivity activity;

    GoodsSureClickListener(ChooseGoodsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent data = new Intent();
        data.putStringArrayListExtra("selected_goods_ids", new ArrayList<>(activity.mGoodsAdapter.getSelectedIds()));
        data.putExtra("selected_goods_num", activity.mSelectedCount);
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
