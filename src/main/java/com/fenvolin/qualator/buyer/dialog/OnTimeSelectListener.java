package com.fenvolin.qualator.buyer.dialog;

import com.fenvolin.qualator.buyer.time.TimeSlot;

/**
 * Gets the day and the time picked in {@link PickTimeDialog}.
 */
public interface OnTimeSelectListener {

    void onTimeSelected(TimeSlot day, TimeSlot time);
}
