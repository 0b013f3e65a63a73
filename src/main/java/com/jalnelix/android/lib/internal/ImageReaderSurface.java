/*
 * Pairs an ImageReader with an EGL window surface created on the reader's input Surface. Frames
 * rendered and swapped through EglCore therefore arrive as Images backed by GPU hardware buffers.
 * resize rebuilds both objects for a new size, and isSurfaceValid makes the surface current.
 * acquireResult wraps the newest image as an sRGB hardware bitmap. release destroys the surface
 * before closing the reader.
 */
package com.jalnelix.android.lib.internal;

import android.graphics.Bitmap;
import android.graphics.ColorSpace;
import android.graphics.ImageFormat;
import android.hardware.HardwareBuffer;
import android.media.Image;
import android.media.ImageReader;
import android.opengl.EGL14;
import android.opengl.EGLSurface;

final class ImageReaderSurface {
  private static final ColorSpace sRgbColorSpace = ColorSpace.get(
                                                ColorSpace.Named.SRGB);
  private final EglCore eglCore;
  private final int maxImages;
  private ImageReader imageReader;
  private EGLSurface eglSurface;

  ImageReaderSurface(EglCore eglCore, int maxImages) {
    this.eglSurface = EGL14.EGL_NO_SURFACE;
    this.eglCore = eglCore;
    this.maxImages = maxImages;
  }

  void resize(int width, int height) {
    // The context is detached before the surface is destroyed, so the surface is no longer current
    // when it is removed.
    if (eglSurface != EGL14.EGL_NO_SURFACE) {
      eglCore.makeNothingCurrent();
      eglCore.destroySurface(eglSurface);
      eglSurface = EGL14.EGL_NO_SURFACE;
    }
    if (imageReader != null) {
      imageReader.close();
    }
    // The PRIVATE format with GPU color-output and sampled-image usage lets GL render into the
    // buffers and lets Bitmap.wrapHardwareBuffer accept them.
    imageReader = ImageReader.newInstance(width, height,
                                    ImageFormat.PRIVATE, maxImages,
                                    HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE
                                    | HardwareBuffer.USAGE_GPU_COLOR_OUTPUT);
    eglSurface = eglCore.createWindowSurface(imageReader.getSurface());
  }

  boolean isSurfaceValid() {
    // The check short-circuits, so makeCurrent is attempted only when a surface exists.
    return eglSurface != EGL14.EGL_NO_SURFACE && eglCore.makeCurrent(
                    eglSurface);
  }

  void swapBuffers() {
    eglCore.swapBuffers(eglSurface);
  }

  BlurPipeline.BlurResult acquireResult() {
    // acquireLatestImage skips any older queued frames and returns null when nothing new has
    // arrived.
    Image image = imageReader.acquireLatestImage();
    if (image == null) {
      return null;
    }
    HardwareBuffer hardwareBuffer = image.getHardwareBuffer();
    Bitmap bitmap = wrapHardwareBuffer(hardwareBuffer);
    // On failure both the buffer and the image are closed so the reader slot is not held.
    if (bitmap == null) {
      if (hardwareBuffer != null) {
        hardwareBuffer.close();
      }
      image.close();
      return null;
    } else {
      return new BlurPipeline.BlurResult(image, hardwareBuffer, bitmap);
    }
  }

  void release() {
    if (eglSurface != EGL14.EGL_NO_SURFACE) {
      eglCore.makeNothingCurrent();
      eglCore.destroySurface(eglSurface);
      eglSurface = EGL14.EGL_NO_SURFACE;
    }
    if (imageReader != null) {
      imageReader.close();
      imageReader = null;
    }
  }

  /**
   * Returns null for a missing buffer or for any exception thrown while wrapping, so callers need
   * to handle only null.
   */
  private static Bitmap wrapHardwareBuffer(
                                      HardwareBuffer hardwareBuffer) {
    if (hardwareBuffer == null) {
      return null;
    }
    try {
      return Bitmap.wrapHardwareBuffer(hardwareBuffer, sRgbColorSpace);
    } catch (Exception e) {
      return null;
    }
  }
}
