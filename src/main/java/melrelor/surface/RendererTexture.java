/*
 * Feeds images into a Flutter texture. The constructor wraps the entry's SurfaceTexture in a
 * Surface and clears it. render swaps in a renderer and has it draw. release tears down the
 * renderer, the texture entry and the surface in that order.
 */
package melrelor.surface;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.jalnelix.flutter.vd_texture.TextureOutput;

import io.flutter.view.TextureRegistry;

public class RendererTexture extends TextureOutput {

  protected Surface surface;

  protected BaseImageRenderer renderer;

  public RendererTexture(TextureRegistry.SurfaceTextureEntry surfaceTextureEntry) {
    super(surfaceTextureEntry);

    SurfaceTexture surfaceTexture = textureEntry.surfaceTexture();

    this.surface = new Surface(surfaceTexture);

    // Clearing with alpha 0 leaves the texture transparent until the first image is drawn.
    Canvas canvas = this.surface.lockCanvas(null);

    canvas.drawColor(Color.argb(0, 127, 127, 127));

    this.surface.unlockCanvasAndPost(canvas);
  }

  @Override
  public Surface getSurface() {
    return this.surface;
  }

  @Override
  public void release() {
    if (renderer != null) {
      renderer.release();
      renderer = null;
    }

    if (textureEntry != null) {
      textureEntry.release();
      textureEntry = null;
    }

    if (surface != null) {
      surface.release();
      surface = null;
    }
  }

  @Override
  public void render(BaseImageRenderer renderer, String boxFit) {
    if (this.renderer != null && this.renderer != renderer) {
      // The old renderer shares this texture's surface, so it is detached first and only the
      // old image is freed.
      this.renderer.surface = null;
      this.renderer.release();
    }
    this.renderer = renderer;
    int imageWidth = this.renderer.getImageWidth();
    int imageHeight = this.renderer.getImageHeight();

    // Sizing the buffer to the image maps one image pixel to one buffer pixel, matching the
    // image-sized destination rectangles the renderers draw into.
    textureEntry.surfaceTexture().setDefaultBufferSize(imageWidth, imageHeight);

    this.renderer.draw(boxFit);
  }

}
