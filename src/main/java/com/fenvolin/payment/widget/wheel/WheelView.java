package com.fenvolin.payment.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The payment pickers' wheel: the app's wheel picker (drag, fling, rest on a whole item), whose
 * change listeners are handed this wheel.
 */
public class WheelView extends com.fenvolin.qualator.buyer.widget.wheel.WheelView {

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addChangingListener(final OnWheelChangedListener listener) {
        super.addChangingListener(new com.fenvolin.qualator.buyer.widget.wheel.OnWheelChangedListener() {
            @Override
            public void onChanged(com.fenvolin.qualator.buyer.widget.wheel.WheelView wheel, int oldValue, int newValue) {
                listener.onChanged(WheelView.this, oldValue, newValue);
            }
        });
    }
}
