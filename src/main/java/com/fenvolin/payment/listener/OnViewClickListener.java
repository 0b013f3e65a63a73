package com.fenvolin.payment.listener;

import android.view.View;

import com.fenvolin.payment.util.DebouncedClickListener;

/**
 * A click listener that ignores taps coming within a second of the previous one
 * ({@link DebouncedClickListener}) and hands the others to {@link #onViewClick(View)}.
 */
public abstract class OnViewClickListener extends DebouncedClickListener {

    public abstract void onViewClick(View view);

    @Override
    public void onSingleClick(View view) {
        onViewClick(view);
    }
}
