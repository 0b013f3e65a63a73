/*
 * Frame source for a bitmap already held in memory. Each scale change resizes it and uploads it
 * into the frame's GL texture, and no per-frame drawing or end of stream is reported.
 */
package melrelor.decode2;

import android.graphics.Bitmap;

import com.jalnelix.android.lib.media.mediakit.core.opengl.GlTexture;

import java.util.Objects;

import melrelor.image.BitmapUtils;
import melrelor.media2.BitmapSource;

/** 不带纹理ID，本身是bitmap，不需要通过GL转换 */
public class BitmapTask extends FrameProcessor2<BitmapSource> {

  public BitmapTask(BitmapSource source, FrameRateConfig messageReporter) {
    super(source, messageReporter);
  }

  @Override
  protected void drawFrame(PooledFrame target) {

  }

  @Override
  protected boolean isEndOfStream() {
    return false;
  }

  @Override
  protected void onScaleChanged(int scaledWidth, int scaledHeight) {
    final Bitmap bitmap = getSource().getBitmap();
    final Bitmap scale = BitmapUtils.scaleBitmapIfValid(bitmap, scaledWidth, scaledHeight);
    final GlTexture cache = frame.getGlFrame();
    cache.uploadBitmap(scale);
    // The scaled copy is recycled only when it is a new bitmap; otherwise it is the source's own
    // bitmap and must stay alive.
    if (!Objects.equals(bitmap, scale)) {
      BitmapUtils.recycleSafely(scale);
    }
  }

  @Override
  protected void onShift(int delta, int pos) {
  }

  @Override
  protected void onSeekFrame(int seekTo) {
  }
}
