/*
 * Holds one timestamp in three synchronized units, with each setter deriving the other two. It
 * also holds a recycled flag: the first recycle calls resetFields, where subclasses return the
 * frame to their pools.
 */
package framework.media2;

/**
 * recyclable frame
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class RecyclableFrame {
    private long micros;
    private long millis;
    private int seconds;
    // Package-private so that pool code in this package can reset it through setRecycled on
    // obtain.
    boolean recycled;

    public synchronized int getSeconds() {
        return seconds;
    }

    public synchronized long getMillis() {
        return millis;
    }

    public synchronized long getMicros() {
        return micros;
    }

    public synchronized void setSeconds(int second) {
        this.seconds = second;
        // Example: 2 seconds gives 2000 ms and 2,000,000 µs.
        this.millis = second * 1000L;
        this.micros = this.millis * 1000;
        ensureNotRecycled();
    }

    public synchronized void setMicros(long micros) {
        this.micros = micros;
        this.millis = micros / 1000;
        // Example: 1,500,000 µs gives 1500 ms and 1 second, since the division truncates.
        this.seconds = (int) (this.millis / 1000);
        ensureNotRecycled();
    }

    public synchronized void setMillis(long millis) {
        this.millis = millis;
        this.micros = millis * 1000;
        this.seconds = (int) (this.millis / 1000);
        ensureNotRecycled();
    }

    void ensureNotRecycled() {
        if (isRecycled()) {
            throw new IllegalStateException("can do this, it is recycled");
        }
    }

    public synchronized
    boolean isRecycled() {
        return recycled;
    }

    synchronized void setRecycled(boolean recycled) {
        this.recycled = recycled;
    }

    public synchronized void recycle() {
        ensureNotRecycled();
        if (recycled) return;
        recycled = true;
        // After this the frame may sit in a pool and be handed out again, so the caller must drop
        // its reference.
        resetFields();
    }

    void resetFields() {
        micros = 0;
        millis = 0;
        seconds = 0;
    }
}
