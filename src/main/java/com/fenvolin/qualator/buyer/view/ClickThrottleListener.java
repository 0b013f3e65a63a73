package com.fenvolin.qualator.buyer.view;

import android.view.View;

/**
 * The title bar's name for a ClickListenerWrapper: its menu button opens once per double tap.
 */
public class ClickThrottleListener extends ClickListenerWrapper {
    public ClickThrottleListener(View.OnClickListener listener) {
        super(listener);
    }
}
