/*
 * Holds one timestamp in seconds, milliseconds and microseconds kept in step, plus a recycled
 * flag. Each setter derives the other two units, then throws if the object was recycled.
 */
package melrelor.decode2;

/**
 * 保存时间信息（秒、毫秒、微秒）
 */
public abstract class TimedResource {
  private int seconds;
  private long millis;
  private long micros;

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

  public synchronized void setSeconds(int seconds) {
    this.seconds = (seconds);
    this.millis = seconds * 1000L;
    this.micros = millis * 1000L;

    checkNotRecycled();
  }

  public synchronized void setMicros(long micros) {
    this.micros = micros;
    this.millis = micros / 1000;
    // 2,500,000 micros gives 2500 millis and 2 seconds; the division truncates.
    this.seconds = (int) (millis / 1000);
    checkNotRecycled();
  }

  public synchronized void setMillis(long millis) {
    this.millis = millis;
    this.micros = millis * 1000L;
    this.seconds = (int) (millis / 1000);
    checkNotRecycled();
  }

  void checkNotRecycled() {
    if (isRecycled()) {
      throw new IllegalStateException("can do this, it is recycled");
    }
  }

  public synchronized boolean isRecycled() {
    return recycled;
  }

  synchronized void setRecycled(boolean recycled) {
    this.recycled = recycled;
  }

  public synchronized void recycle() {
    checkNotRecycled();
    if (recycled) {
      return;
    }

    recycled = true;
    // Subclasses override reset3 to release what they hold; recycling twice throws.
    reset3();
  }

  void reset3() {
    micros = 0;
    millis = 0;
    seconds = 0;
  }
}
