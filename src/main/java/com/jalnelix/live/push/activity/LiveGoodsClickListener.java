package com.jalnelix.live.push.activity;

import android.content.Intent;
import android.view.View;

/**
 * Opens the goods choice with the goods chosen so far (request 204).
 */
final class LiveGoodsClickListener implements View.OnClickListener {
    private final CreateLiveActivity activity;

    LiveGoodsClickListener(CreateLiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ChooseGoodsActivity.class);
        intent.putStringArrayListExtra("selected_goods_ids", activity.mSelectedGoodsIds);
        activity.startActivityForResult(intent, 204);
    }
}
