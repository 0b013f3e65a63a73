package com.fenvolin.qualator.buyer.request.manicure;

import java.util.LinkedHashMap;

/**
 * A manicure's free times: by day, each time's free manicurists.
 */
public class TimeSlotResult {

    private LinkedHashMap timeSlots;

    public LinkedHashMap getTimeSlots() {
        return timeSlots;
    }

    public void setTimeSlots(LinkedHashMap timeSlots) {
        this.timeSlots = timeSlots;
    }
}
