/*
 * Tracks a position in whole steps over a fixed length and turns seeks and steps into onShift and
 * onSeekFrame calls. Seeks round down to a multiple of getStepSize, which must be nonzero; seeks
 * outside 0..getFrameCount only clamp and mark out of range. Public calls are ignored while
 * inactive.
 */
package melrelor.decode2;

import melrelor.image.MathUtils2;
import melrelor.image.MediaLog;

public abstract class FrameSeeker<T extends TimedResource> extends Lifecycle2 {
  private int position = -1000;
  private boolean outOfRange;

  @Override
  protected void onStart() {
    seekTo(0);
  }

  protected abstract void onSeekFrame(int seconds);

  protected abstract void onShift(int delta, int pos);

  public final void seekTo(int seconds) {
    if (!isAvailable()) {
      return;
    }

    final int unit = getStepSize();
    final int length = getFrameCount();

    if (seconds < 0 || seconds > length) {
      int range = MathUtils2.clamp(seconds, 0, length);
      // With length 10 and step 3, seekTo(13) clamps to 10 and stores 9 without calling onShift.
      position = range / unit * unit;
      outOfRange = true;
      return;
    }

    outOfRange = false;
    // With step 2 at position 4, seekTo(5) is ignored, while seekTo(7) rounds to 6 and calls
    // onShift(2, 6).
    if (Math.abs(seconds - position) < unit) {
      return;
    }

    final int newPostion = seconds / unit * unit;
    onShift(newPostion - position, newPostion);
    position = newPostion;
  }

  private boolean isAvailable() {
    if (!isActive()) {
      MediaLog.throwIfDebug("frameDecoder is not available");
      return false;
    }
    return true;
  }

  public final T nextFrame() {
    if (!isAvailable()) {
      return null;
    }

    if (isAtEnd()) {
      return null;
    }

    T target = obtainFrame();
    if (target != null) {
      target.setSeconds(position);
    }

    return target;
  }

  public final void stepForward() {
    if (!isAvailable()) {
      return;
    }

    if (isAtEnd()) {
      return;
    }

    final int newPosition = position + getStepSize();
    onSeekFrame(newPosition);
    // The position advances only if the subclass has not reached its end during onSeekFrame.
    if (!isAtEnd()) {
      position = newPosition;
    }
  }

  protected abstract T obtainFrame();

  protected abstract int getStepSize();

  protected abstract int getFrameCount();

  protected abstract boolean isEndOfStream();

  public final boolean isAtEnd() {
    return outOfRange && isActive() || isEndOfStream();
  }
}
