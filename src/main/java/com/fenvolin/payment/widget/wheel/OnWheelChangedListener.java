package com.fenvolin.payment.widget.wheel;

/**
 * Told when a payment {@link WheelView}'s current item changes.
 */
public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
