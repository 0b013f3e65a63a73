/*
 * Frame source for an image file. Each scale change decodes the file at the requested bounds,
 * uploads it with a rotation value into the frame's GL texture and recycles the decoded bitmap. No
 * per-frame drawing or end of stream is reported.
 */
package melrelor.decode2;

import android.graphics.Bitmap;

import com.jalnelix.android.lib.media.mediakit.core.opengl.GlTexture;

import melrelor.image.BitmapUtils;
import melrelor.media2.ImageFileInfo;

public class CachedBitmapTask extends FrameProcessor2<ImageFileInfo> {
  private int cacheId;

  public CachedBitmapTask(ImageFileInfo source, FrameRateConfig messageReporter) {
    super(source, messageReporter);
    // Read once from the file path and passed to every upload.
    cacheId = melrelor.image2.ImageRotationUtils.getExifRotation(source.getPath());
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
    final String path = getSource().getPath();
    final Bitmap bitmap = BitmapUtils.decodeScaledToBounds(path, scaledWidth, scaledHeight);
    final GlTexture cache = frame.getGlFrame();
    cache.uploadBitmap(bitmap, cacheId);
    BitmapUtils.recycleSafely(bitmap);
  }

  @Override
  protected void onShift(int delta, int pos) {
  }

  @Override
  protected void onSeekFrame(int seekTo) {
  }
}
