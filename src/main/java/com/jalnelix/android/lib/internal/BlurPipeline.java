/*
 * Blurs a bitmap on the GPU in two passes and returns the output as a hardware-backed bitmap read
 * back through an ImageReader. Until resize has created the reader's EGL surface, blur returns
 * null. Each blur makes that surface current and builds the program and vertex objects on first
 * use. It then uploads the source, draws a horizontal pass into an offscreen texture and a
 * vertical pass onto the surface, and acquires the newest image. The caller closes each
 * BlurResult, and release frees the GL objects before the EGL core.
 */
package com.jalnelix.android.lib.internal;

import android.graphics.Bitmap;
import android.hardware.HardwareBuffer;
import android.media.Image;
import android.opengl.GLES20;
import android.opengl.GLES30;

public final class BlurPipeline {
  private static final int ZERO = 0;
  private static final int[] discardAttachments = new int[] {GLES30.GL_COLOR};
  private final EglCore eglCore = new EglCore();
  private final QuadMesh quadMesh = new QuadMesh();
  private final BitmapTexture bitmapTexture = new BitmapTexture();
  private final RenderTarget renderTarget = new RenderTarget();
  private final ImageReaderSurface surfaceReader;
  private BlurProgram blurProgram;
  private int vertexBufferId;
  private int vertexArrayId;
  private int width;
  private int height;

  /**
   * The capacity becomes the ImageReader's maxImages, which is how many results can stay acquired
   * and unclosed at the same time.
   */
  public BlurPipeline(int capacity) {
    surfaceReader = new ImageReaderSurface(eglCore, capacity);
  }

  public void resize(int width, int height) {
    // An unchanged size returns early because resizing recreates the reader and its EGL surface.
    if (width == this.width && height == this.height) {
      return;
    }
    this.width = width;
    this.height = height;
    surfaceReader.resize(width, height);
  }

  public BlurResult blur(Bitmap sourceBitmap, float radius) {
    // This check also makes the reader surface current on the calling thread, and every GL call
    // below depends on that.
    if (!surfaceReader.isSurfaceValid()) {
      return null;
    }
    ensureProgram();
    // The offscreen target is reallocated only when the size differs from its last allocation.
    renderTarget.allocate(width, height);
    GLES30.glBindVertexArray(vertexArrayId);
    bitmapTexture.upload(sourceBitmap);
    quadMesh.setRadius(radius);
    // Horizontal pass into the offscreen target, vertical pass onto the reader's EGL surface.
    renderTarget.bindForDraw();
    blurProgram.draw(quadMesh, bitmapTexture.getTextureId(),
                                     width, height, BlurProgram.Axis.HORIZONTAL, false);
    // The default framebuffer here is the reader's window surface, so the vertical pass lands in
    // the ImageReader's queue once buffers are swapped.
    restoreDefaultFramebuffer();
    blurProgram.draw(quadMesh, renderTarget.getTextureId(),
                                     width, height, BlurProgram.Axis.VERTICAL, true);
    surfaceReader.swapBuffers();
    // glFinish blocks until the queued GL work has completed before the newest image is acquired.
    GLES20.glFinish();
    // The result is null when no image is available or when the buffer cannot be wrapped as a
    // bitmap.
    return surfaceReader.acquireResult();
  }

  public void release() {
    // The boolean is ignored. The call is made for its side effect of making the reader surface
    // current, so that the GL deletions below run in this pipeline's context.
    surfaceReader.isSurfaceValid();
    if (blurProgram != null) {
      blurProgram.release();
      GLES20.glDeleteBuffers(1, new int[] {vertexBufferId}, ZERO);
      GLES30.glDeleteVertexArrays(1, new int[] {vertexArrayId}, ZERO);
      blurProgram = null;
      vertexBufferId = ZERO;
      vertexArrayId = ZERO;
    }
    bitmapTexture.release();
    // GL objects are deleted before the surface and the EGL core are torn down, while the context
    // can still be current.
    renderTarget.release();
    surfaceReader.release();
    eglCore.release();
  }

  /**
   * Rebinds framebuffer zero with a full-size viewport and declares its color contents disposable
   * before the second pass draws.
   */
  private void restoreDefaultFramebuffer() {
    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ZERO);
    GLES20.glViewport(ZERO, ZERO, width, height);
    GLES30.glInvalidateFramebuffer(GLES20.GL_FRAMEBUFFER,
                                             discardAttachments.length, discardAttachments, ZERO);
  }

  /**
   * Creates the program, vertex buffer and vertex array once; later calls return immediately until
   * release nulls the program.
   */
  private void ensureProgram() {
    if (blurProgram != null) {
      return;
    }
    blurProgram = new BlurProgram();
    vertexBufferId = GlUtils.createVertexBuffer();
    vertexArrayId = GlUtils.createVertexArray(vertexBufferId);
  }

  /**
   * Ties the output bitmap to the Image and HardwareBuffer that back its pixels. The bitmap is
   * valid only until close, which recycles the bitmap first and then closes the buffer and the
   * image, freeing a reader slot.
   */
  public static final class BlurResult {
    public final Bitmap bitmap;
    private final Image image;
    private final HardwareBuffer hardwareBuffer;

    BlurResult(Image image, HardwareBuffer hardwareBuffer, Bitmap bitmap) {
      this.image = image;
      this.hardwareBuffer = hardwareBuffer;
      this.bitmap = bitmap;
    }

    public void close() {
      bitmap.recycle();
      hardwareBuffer.close();
      image.close();
    }
  }
}
