package com.fenvolin.qualator.buyer.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a style of the style picker: marks it as the selected one, which the picker hands back
 * when it closes.
 */
final class PickExtraItemClickListener implements AdapterView.OnItemClickListener {
    private final PickExtraActivity activity;

    PickExtraItemClickListener(PickExtraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.adapter.setSelectedPosition(position);
        activity.adapter.notifyDataSetChanged();
    }
}
