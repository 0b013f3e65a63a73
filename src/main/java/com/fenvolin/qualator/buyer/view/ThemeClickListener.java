package com.fenvolin.qualator.buyer.view;

import android.view.View;

/**
 * A click listener that hands each click on to the listener it wraps.
 */
public class ThemeClickListener implements View.OnClickListener {
    private final View.OnClickListener listener;

    public ThemeClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
