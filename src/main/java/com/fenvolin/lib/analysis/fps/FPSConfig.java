package com.fenvolin.lib.analysis.fps;

import java.util.concurrent.TimeUnit;

/**
 * Settings of the frame rate sampler: the display's refresh rate (frames per second and
 * milliseconds per frame, 60 Hz until the display is read), how long one sample lasts, and who
 * hears about each frame.
 */
public class FPSConfig {

    /** Frames per second the display draws; 60 by default. */
    public float refreshRate = 60f;

    /** Milliseconds between two frames at that rate; 16.67 by default. */
    public float deviceRefreshRateInMs = 1000f / 60f;

    /** Length of one sample in milliseconds; 736 by default (about 44 frames at 60 Hz). */
    public long sampleTimeInMs = 736;

    /** Told of every frame with the frames it dropped; may be null. */
    public IFrameDataCallback frameDataCallback;

    public long getSampleTimeInNs() {
        return TimeUnit.NANOSECONDS.convert(sampleTimeInMs, TimeUnit.MILLISECONDS);
    }
}
