package com.fenvolin.qualator.buyer.timeslot;

/**
 * A day or time slot as {@link TimeSlotBuilder} makes it for the order pages.
 */
public class TimeSlot extends com.fenvolin.qualator.buyer.model.TimeSlot {

    public TimeSlot(String time, String label) {
        super(time, label);
    }
}
