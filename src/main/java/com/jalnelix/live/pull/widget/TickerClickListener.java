package com.jalnelix.live.pull.widget;

import android.view.View;

/**
 * A ticker row's click: hands its position to the ticker's listener.
 */
final class TickerClickListener implements View.OnClickListener {
    private final AutoScrollView.ItemListener listener;
    private final int position;

    TickerClickListener(AutoScrollView.ItemListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        listener.onItemClick(position);
    }
}
