package com.fenvolin.qualator.buyer.dialog;

import com.fenvolin.qualator.buyer.widget.wheel.OnWheelScrollListener;
import com.fenvolin.qualator.buyer.widget.wheel.WheelView;

/**
 * Once the time wheel rests, the Sure button follows the time under it.
 */
class TimeScrollListener implements OnWheelScrollListener {

    private final PickTimeDialog dialog;

    TimeScrollListener(PickTimeDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onScrollingStarted(WheelView wheel) {
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
        dialog.refreshSureButton();
    }
}
