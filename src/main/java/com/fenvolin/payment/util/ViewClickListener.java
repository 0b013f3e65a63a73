package com.fenvolin.payment.util;

import android.view.View;

import com.fenvolin.payment.listener.OnViewClickListener;

/**
 * A debounced click listener of the payment pages: taps within a second of the previous one are
 * dropped. A page overrides {@link #onViewClick(View)} or {@link #onClicked(View)}; by default
 * the first hands the tap to the second.
 */
public abstract class ViewClickListener extends OnViewClickListener {

    @Override
    public void onViewClick(View view) {
        onClicked(view);
    }

    public void onClicked(View view) {
    }
}
