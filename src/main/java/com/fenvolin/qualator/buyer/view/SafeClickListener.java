package com.fenvolin.qualator.buyer.view;

import android.view.View;

/**
 * The name some screens give a ClickListenerWrapper: the wrapped click runs once per double tap.
 */
public class SafeClickListener extends ClickListenerWrapper {
    public SafeClickListener(View.OnClickListener listener) {
        super(listener);
    }
}
