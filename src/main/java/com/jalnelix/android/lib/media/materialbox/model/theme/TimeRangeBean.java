package com.jalnelix.android.lib.media.materialbox.model.theme;

import java.io.Serializable;

/**
 * A time range of a template track, in milliseconds.
 */
public class TimeRangeBean implements Serializable {

    private long start;
    private long duration;

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
