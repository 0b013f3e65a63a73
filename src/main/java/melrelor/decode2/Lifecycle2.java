/*
 * Runs a one-shot lifecycle: start calls onPrepare once and onStart only if it returned true, and
 * stop calls onFinish only after a successful start.
 */
package melrelor.decode2;

public abstract class Lifecycle2 {
  private boolean ready;
  private boolean started;

  protected abstract void onStart();

  protected abstract void onFinish();

  protected abstract boolean onPrepare();

  private boolean ended;

  /**
   * False before a successful start and after stop.
   */
  public final boolean isActive() {
    return ready && !ended;
  }

  public final void start() {
    if (started) {
      return;
    }

    started = true;
    ready = onPrepare();
    if (ready) {
      onStart();
    }
  }

  public void stop() {
    if (ended) {
      return;
    }

    ended = true;
    if (started && ready) {
      onFinish();
    }
  }

  public final boolean isEnded() {
    return ended;
  }

  public final boolean isStarted() {
    return started;
  }
}
