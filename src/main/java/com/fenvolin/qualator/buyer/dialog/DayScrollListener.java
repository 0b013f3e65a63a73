package com.fenvolin.qualator.buyer.dialog;

import com.fenvolin.qualator.buyer.widget.wheel.OnWheelScrollListener;
import com.fenvolin.qualator.buyer.widget.wheel.WheelView;

/**
 * Once the day wheel rests, the times and the Sure button follow the day under it.
 */
class DayScrollListener implements OnWheelScrollListener {

    private final PickTimeDialog dialog;

    DayScrollListener(PickTimeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        dialog.setupTimeWheel(wheel.getCurrentItem(), dialog.wheelTime.getCurrentItem());
        dialog.refreshSureButton();
    }
}
