package com.jalnelix.live.push.activity;

import android.text.TextUtils;
import android.view.View;

/**
 * The search word looks for the goods of the keyword; an empty keyword lists all goods again.
 */
final class SearchClickListener implements View.OnClickListener {
    private final ChooseGoodsActivity activity;

    SearchClickListener(ChooseGoodsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String keyword = activity.mSearchEdit.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            activity.loadGoods();
        } else {
            ChooseGoodsActivity.startSearch(activity, keyword);
        }
    }
}
