package com.fenvolin.qualator.buyer.time;

import java.io.Serializable;

/**
 * One bookable day or time of a service order: its value (a date such as "2026-12-14" or a time such as
 * "10:30"), the label shown for it, and whether it can still be booked.
 */
public class TimeSlot implements Serializable {

    private final String time;
    private final String label;
    private boolean enabled = true;

    public TimeSlot(String time, String label) {
        this.time = time;
        this.label = label;
    }

    /** The value that identifies the slot among its list. */
    public String getKey() {
        return time;
    }

    public String getTime() {
        return time;
    }

    public String getLabel() {
        return label;
    }

    public boolean isAvailable() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public String toString() {
        return label;
    }
}
