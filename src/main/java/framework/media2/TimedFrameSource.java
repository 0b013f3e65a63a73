/*
 * Keeps a playback position in milliseconds, snapped down to multiples of getFrameInterval, and
 * drives subclasses through onAdvance and onSeek. A seek outside [0, duration] clamps the position
 * and flags end of stream without calling onAdvance. A seek inside snaps down and calls onAdvance
 * unless the move is under one interval. advance steps one interval through onSeek and commits it
 * only if the stream has not ended. acquireFrame returns null when the source is inactive or at
 * end.
 */
package framework.media2;

import framework.util2.Logger2;
import framework.util2.MathUtils2;

/**
 * supports frame-accurate seeking and advancement
 */
public abstract class TimedFrameSource<T extends RecyclableFrame> extends LifecycleComponent {
    /**
     * Starts far from 0 so that the first seekTo(0) from onStart calls onAdvance. Example: with a
     * 40 ms interval, |0 - (-1000)| = 1000 gives onAdvance(1000, 0).
     */
    private int position = -1000;
    private boolean seeking;

    /**
     * seeks to the beginning
     */
    @Override
    protected void onStart() {
        seekTo(0);
    }

    /**
     * @param millis target position in millis, can be imprecise
     */
    public final void seekTo(int millis) {
        if (!ensureAvailable()) {
            return;
        }
        int frameInterval = getFrameInterval();
        int duration = getDuration();
        if (millis < 0 || millis > duration) {
            // Example: duration 10000, interval 40 and a seek to 12000 clamp to 10000 and snap to
            // 10000, and the end flag is set.
            position = MathUtils2.clamp(millis, 0, duration) / frameInterval * frameInterval;
            seeking = true;
            return;
        }
        // Any in-range seek clears the end-of-stream flag.
        seeking = false;

        // Example: at 400 with a 40 ms interval, 430 is ignored, while 455 snaps to 440 and calls
        // onAdvance(40, 440).
        if (Math.abs(millis - position) < frameInterval) {
            return;
        }
        millis = (millis / frameInterval * frameInterval);
        onAdvance(millis - position, millis);
        position = millis;
        return;
    }

    private boolean ensureAvailable() {
        boolean active = isActive();
        if (!active) {
            Logger2.warn("frameDecoder is not available");
        }
        return active;
    }

    /**
     * obtain a frame from current position
     */
    public final T acquireFrame() {
        if (!ensureAvailable()) {
            return null;
        }
        if (isEndOfStream()) {
            return null;
        }
        T frame = createFrame();
        if (frame != null) {
            frame.setSeconds(position);
        }
        return frame;
    }

    /**
     * step to the next frame
     */
    public final void advance() {
        if (!ensureAvailable()) {
            return;
        }
        if (isEndOfStream()) {
            return;
        }
        int newPosition = position + getFrameInterval();
        onSeek(newPosition);
        // onSeek may itself move position, as it does through seekTo; the step is committed only
        // if that did not end the stream.
        if (!isEndOfStream()) {
            position = newPosition;
        }
    }

    public final boolean isEndOfStream() {
        // Parsed as (seeking && isActive()) || isSourceEnded().
        return seeking && isActive() || isSourceEnded();
    }

    protected abstract void onSeek(int positionMillis);

    protected abstract void onAdvance(int diffMillis, int newPositionMillis);

    protected abstract T createFrame();

    protected abstract int getFrameInterval();

    protected abstract int getDuration();

    protected abstract boolean isSourceEnded();
}
