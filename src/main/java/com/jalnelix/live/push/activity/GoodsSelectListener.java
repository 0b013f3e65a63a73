package com.jalnelix.live.push.activity;

import android.graphics.Color;
import android.view.View;
import com.jalnelix.live.push.adapter.GoodsAdapter;
import java.util.List;

/**
 * Each change of the selection shows its count; confirm is enabled while something is chosen.
 */
final class GoodsSelectListener implements GoodsAdapter.GoodsSelectListener {
    private final ChooseGoodsActivity activity;

    GoodsSelectListener(ChooseGoodsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelectChanged(List<String> selectedIds) {
        activity.mSelectedCount = selectedIds.size();
        boolean any = activity.mSelectedCount > 0;
        activity.mSureButton.setEnabled(any);
        activity.mSureButton.setTextColor(Color.parseColor(any ? "#222222" : "#999999"));
        activity.mGoodsNumText.setVisibility(any ? View.VISIBLE : View.GONE);
        activity.mGoodsNumText.setText(String.valueOf(activity.mSelectedCount));
    }
}
