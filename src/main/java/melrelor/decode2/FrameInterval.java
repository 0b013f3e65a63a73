/*
 * Holds a fixed frame interval in milliseconds, set once at construction.
 */
package melrelor.decode2;

public class FrameInterval {
    private final int interval;

    FrameInterval(int intervalMs) {
        this.interval = intervalMs;
    }

    public int getInterval() {
        return interval;
    }
}
