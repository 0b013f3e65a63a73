package com.fenvolin.qualator.buyer.dialog;

import com.fenvolin.qualator.buyer.widget.wheel.OnWheelChangedListener;
import com.fenvolin.qualator.buyer.widget.wheel.WheelView;

/**
 * A new day shows that day's times, keeping the time row where it can.
 */
class DayChangeListener implements OnWheelChangedListener {

    private final PickTimeDialog dialog;

    DayChangeListener(PickTimeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        dialog.setupTimeWheel(newValue, dialog.wheelTime.getCurrentItem());
        dialog.refreshSureButton();
    }
}
