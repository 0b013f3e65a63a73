package com.jalnelix.android.lib.media.mediakit.v2.extractor;

import java.util.ArrayList;
import java.util.List;

/**
 * What a walk over a track's samples found: each sample's time (us, in file order), how many are
 * key frames, whether the times only grow, and the frame interval from the track's frame rate.
 */
public class SampleInfo {
    private List<Long> sampleTimes = new ArrayList<>();
    private int keyFrameCount;
    private boolean monotonic = true;
    private long frameIntervalUs;

    public List<Long> getSampleTimes() {
        return sampleTimes;
    }

    public void setSampleTimes(List<Long> sampleTimes) {
        this.sampleTimes = sampleTimes;
    }

    public int getKeyFrameCount() {
        return keyFrameCount;
    }

    public void setKeyFrameCount(int keyFrameCount) {
        this.keyFrameCount = keyFrameCount;
    }

    public boolean isMonotonic() {
        return monotonic;
    }

    public void setMonotonic(boolean monotonic) {
        this.monotonic = monotonic;
    }

    public long getFrameIntervalUs() {
        return frameIntervalUs;
    }

    public void setFrameIntervalUs(long frameIntervalUs) {
        this.frameIntervalUs = frameIntervalUs;
    }
}
