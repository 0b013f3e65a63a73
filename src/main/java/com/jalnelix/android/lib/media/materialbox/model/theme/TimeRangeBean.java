package com.jalnelix.android.lib.media.materialbox.model.theme;

import java.io.Serializable;

/**
 * A time range of a template track, in milliseconds.
 */
public class TimeRangeBean implements Serializable {

    private int start;
    private int duration;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Where the range ends: its start plus its duration.
     */
    public int getEnd() {
        return start + duration;
    }
}
