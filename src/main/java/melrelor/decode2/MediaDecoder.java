/*
 * Base for decoders driven by repeated pump calls. Work runs only while the lifecycle is active,
 * onStartOnce runs on the first active startOnce, and frames and format changes go to an optional
 * listener.
 */
package melrelor.decode2;

import android.media.MediaFormat;

/**
 * 解码器基类：输出帧和格式变化通过Listener通知
 */
public abstract class MediaDecoder<T extends TimedResource> extends Lifecycle2 {

  private boolean initiated;
  private Listener listener;

  public final void startOnce() {
    if (!isActive()) {
      return;
    }
    if (!initiated) {
      initiated = true;
      this.onStartOnce();
    }
  }

  public abstract void queue(T byteList);

  public final void pump() {
    if (!isActive()) {
      return;
    }

    onPump();
  }

  protected abstract void onPump();

  public abstract boolean hasOutput();

  /**
   * Does nothing when no listener is set.
   */
  void notifyFrame(OutputFrame2 frame) {
    if (listener != null) {
      listener.onFrameReady(frame);
    }
  }

  void notifyFormat(MediaFormat mediaFormat) {
    if (listener != null) {
      listener.onFormatChanged(mediaFormat);
    }
  }

  protected abstract void onStartOnce();

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  public interface Listener {
    void onFrameReady(OutputFrame2 frame);

    void onFormatChanged(MediaFormat format);
  }
}
