package com.fenvolin.qualator.buyer.dialog;

import com.fenvolin.qualator.buyer.widget.wheel.OnWheelChangedListener;
import com.fenvolin.qualator.buyer.widget.wheel.WheelView;

/**
 * The Sure button follows whether the time under the wheel can be booked.
 */
class TimeChangeListener implements OnWheelChangedListener {

    private final PickTimeDialog dialog;

    TimeChangeListener(PickTimeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        dialog.refreshSureButton();
    }
}
