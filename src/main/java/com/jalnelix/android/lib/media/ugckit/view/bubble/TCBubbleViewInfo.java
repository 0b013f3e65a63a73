package com.jalnelix.android.lib.media.ugckit.view.bubble;

/**
 * Placement of one text bubble on the video timeline, in milliseconds of the source.
 */
public class TCBubbleViewInfo {

    private long startTime;
    private long endTime;

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
