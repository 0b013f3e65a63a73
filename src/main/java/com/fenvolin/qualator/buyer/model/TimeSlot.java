package com.fenvolin.qualator.buyer.model;

/**
 * A day or time slot as the time picker shows it; the same slot the order pages build.
 */
public class TimeSlot extends com.fenvolin.qualator.buyer.time.TimeSlot {

    public TimeSlot(String time, String label) {
        super(time, label);
    }
}
