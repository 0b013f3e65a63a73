/*
 * Decodes static WebP images into bitmaps taken from a shared BitmapPool, and rejects any other
 * format or SDK level. decode asks decodeImage for a full-image bitmap, applies the optional
 * transformation in place, and wraps the result in a CloseableStaticBitmap. decodeImage first runs
 * a bounds-only pass to build the options, then calls decodeWithPool, and retries once with
 * ARGB_8888 if that fails. decodeWithPool sizes a pooled bitmap to the target, lends it to the
 * decoder through inBitmap, and borrows a scratch buffer for inTempStorage. It returns a reference
 * that gives the bitmap back to the pool when it is released.
 */
package com.qualator.wdimage.imagelib.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.ColorSpace;
import android.graphics.Rect;
import android.os.Build;

import androidx.core.util.Pools;

import com.facebook.common.logging.FLog;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.webp.WebpBitmapFactory;
import com.facebook.imageformat.DefaultImageFormats;
import com.facebook.imagepipeline.bitmaps.SimpleBitmapReleaser;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.decoder.ImageDecoder;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.EncodedImage;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.image.QualityInfo;
import com.facebook.imagepipeline.memory.BitmapPool;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.facebook.imagepipeline.transformation.BitmapTransformation;
import com.facebook.imageutils.BitmapUtil;
import com.facebook.webpsupport.WebpBitmapFactoryImpl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Decodes static WebP images into pooled bitmaps; only accepts them on Android P.
 */
public class StaticWebpDecoder implements ImageDecoder {

  /**
   * The 16 KB scratch array is handed to the decoder as inTempStorage; a fresh one is allocated
   * whenever the buffer pool is empty.
   */
  private static final int BUFFER_SIZE = 16 * 1024;
  private final WebpBitmapFactory webpFactory = new WebpBitmapFactoryImpl();

  private BitmapPool mBitmapPool;
  private Pools.SynchronizedPool<ByteBuffer> bufferPool;

  public StaticWebpDecoder(PoolFactory factory) {
    mBitmapPool = factory.getBitmapPool();
    // The buffer pool keeps at most one buffer per available processor; buffers released once it
    // is full are simply dropped.
    bufferPool = new Pools.SynchronizedPool<>(Runtime.getRuntime().availableProcessors());
  }

  @Override
  public CloseableImage decode(
      EncodedImage encodedImage,
      int length,
      QualityInfo qualityInfo,
      ImageDecodeOptions options) {
    // Anything other than static WebP on API 28 exactly throws here, so callers must route only
    // such images to this decoder.
    if (!DefaultImageFormats.isStaticWebpFormat(encodedImage.getImageFormat()) || Build.VERSION.SDK_INT != Build.VERSION_CODES.P)
    {
      throw new IllegalStateException("Unsupport format: " + encodedImage.getImageFormat());
    }

    CloseableReference<Bitmap> bitmapReference =
        decodeImage(
            encodedImage,
            options.bitmapConfig,
            null,
            options.colorSpace);
    try {
      applyTransformation(options.bitmapTransformation, bitmapReference);
      return new CloseableStaticBitmap(
          bitmapReference,
          ImmutableQualityInfo.FULL_QUALITY,
          encodedImage.getRotationAngle(),
          encodedImage.getExifOrientation());
    } finally {
      // The local reference is closed on every path, including when the transformation throws.
      bitmapReference.close();
    }
  }

  private void applyTransformation(
      BitmapTransformation transformation, CloseableReference<Bitmap> bitmapReference) {
    if (transformation == null) {
      return;
    }

    Bitmap sourceBitmap = bitmapReference.get();
    // setHasAlpha exists only from API 12, and marking alpha lets a transformation that adds
    // transparency keep it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1
            && transformation.modifiesTransparency()) {
      sourceBitmap.setHasAlpha(true);
    }
    // The transformation edits the pooled bitmap in place, so the same bitmap stays inside the
    // reference.
    transformation.transform(sourceBitmap);
  }

  private CloseableReference<Bitmap> decodeImage(
          EncodedImage encodedImage, Bitmap.Config bitmapConfig, Rect regionToDecode, ColorSpace colorSpace) {
    // A failed bounds pass throws IllegalArgumentException here, before any pooled bitmap is
    // taken, and that failure is not retried.
    final BitmapFactory.Options options = createDecodeOptions(encodedImage, bitmapConfig);

    // At most two attempts are made. For example, an RGB_565 decode that throws recurses with
    // ARGB_8888, where retryOnFail is false, so a second failure propagates. The retry repeats the
    // bounds pass.
    final boolean retryOnFail = options.inPreferredConfig != Bitmap.Config.ARGB_8888;
    try {
      return decodeWithPool(encodedImage.getInputStream(), options, regionToDecode, colorSpace);
    } catch (RuntimeException re) {
      if (retryOnFail) {
        return decodeImage(encodedImage, Bitmap.Config.ARGB_8888, regionToDecode, colorSpace);
      }
      throw re;
    }
  }

  private static BitmapFactory.Options createDecodeOptions(
          EncodedImage encodedImage,
          Bitmap.Config bitmapConfig) {
    final BitmapFactory.Options options = new BitmapFactory.Options();

    options.inSampleSize = encodedImage.getSampleSize();
    options.inJustDecodeBounds = true;
    // The bounds pass reads its own stream from getInputStream. Its outWidth and outHeight already
    // reflect inSampleSize, and -1 means the header could not be parsed.
    BitmapFactory.decodeStream(encodedImage.getInputStream(), null, options);
    if (options.outWidth == -1 || options.outHeight == -1) {
      throw new IllegalArgumentException();
    }

    options.inJustDecodeBounds = false;
    options.inDither = true;
    options.inPreferredConfig = bitmapConfig;
    // inMutable must be set for the decoder to write into the pooled bitmap passed as inBitmap.
    options.inMutable = true;
    return options;
  }

  /**
   * Decodes bitmap, reuse stored {@link Bitmap}.
   *
   * <p> If {@code options.inJustDecodeBounds} is false, the returned bitmap is guaranteed to be
   * mutable. Otherwise, the behavior is implementation defined.
   */
  private CloseableReference<Bitmap> decodeWithPool(
          InputStream inputStream,
          BitmapFactory.Options options,
          Rect regionToDecode,
          ColorSpace colorSpace) {
    // At this point, inJustDecodeBounds == false
    int targetWidth;
    int targetHeight;

    if (regionToDecode == null) {
      targetWidth = options.outWidth;
      targetHeight = options.outHeight;
    } else {
      // A region is scaled by the sample size itself. For example, an 800x600 region with
      // inSampleSize 2 gives a 400x300 target.
      targetWidth = regionToDecode.width() / options.inSampleSize;
      targetHeight = regionToDecode.height() / options.inSampleSize;
    }

    // The byte size picks a pooled bitmap large enough for the decoded pixels.
    final int sizeInBytes = getBitmapSize(targetWidth, targetHeight, options);
    Bitmap bitmap = mBitmapPool.get(sizeInBytes);
    if (bitmap == null) {
      throw new NullPointerException("BitmapPool.get returned null");
    }
    options.inBitmap = bitmap;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      // From API 26 the decode falls back to sRGB when the caller gave no color space.
      options.inPreferredColorSpace = (colorSpace != null) ? colorSpace : ColorSpace.get(ColorSpace.Named.SRGB);
    }
    ByteBuffer byteBuffer = bufferPool.acquire();
    if (byteBuffer == null) {
      byteBuffer = ByteBuffer.allocate(BUFFER_SIZE);
    }
    Bitmap bitmapToReturn = null;
    try {
      options.inTempStorage = byteBuffer.array();

      // decode only the requested region when one is given
      if (regionToDecode != null) {
        BitmapRegionDecoder decoder = null;
        try {
          // The pooled bitmap is resized to the exact region dimensions so decodeRegion can reuse
          // it as inBitmap.
          bitmap.reconfigure(targetWidth, targetHeight, options.inPreferredConfig);
          decoder = BitmapRegionDecoder.newInstance(inputStream, true);
          bitmapToReturn = decoder.decodeRegion(regionToDecode, options);
        } catch (final IOException e) {
          // An IOException from creating the region decoder or from decoding the region leaves
          // bitmapToReturn null, so the full-image decode below runs on the same stream.
          FLog.e("WDImage", "Could not decode region %s, decoding full bitmap instead.", regionToDecode);
        } finally {
          if (decoder != null) {
            decoder.recycle();
          }
        }
      }

      if (bitmapToReturn == null) {
        // The full decode writes into options.inBitmap, the pooled bitmap.
        bitmapToReturn = webpFactory.decodeStream(inputStream, null, options);
      }
    } catch (IllegalArgumentException e) {
      // Bitmap could not be decoded using the pool.
      mBitmapPool.release(bitmap);
      // reset input stream before trying to decode directly
      try {
        // After the pooled bitmap goes back to the pool, the stream is rewound and decoded without
        // reuse. If the result is null or the reset fails, the original IllegalArgumentException
        // is rethrown.
        inputStream.reset();
        final Bitmap decodedBitmap = BitmapFactory.decodeStream(inputStream);

        if (decodedBitmap == null) {
          throw e;
        }

        // This bitmap never came from the pool, so its reference releases it through
        // SimpleBitmapReleaser rather than returning it to the pool.
        return CloseableReference.of(decodedBitmap, SimpleBitmapReleaser.getInstance());
      } catch (IOException re) {
        // throw original exception if we didn't manage to decode the bitmap using the default
        // Android decoder
        throw e;
      }
    } catch (RuntimeException re) {
      // Any other runtime failure returns the pooled bitmap and propagates, which lets decodeImage
      // retry.
      mBitmapPool.release(bitmap);
      throw re;
    } finally {
      // The scratch buffer goes back on every path, including the early return from the fallback
      // decode.
      bufferPool.release(byteBuffer);
    }

    // The decoder must have filled the pooled bitmap itself. A null or different result frees both
    // bitmaps and throws IllegalStateException, which decodeImage treats like any failure and may
    // retry with ARGB_8888.
    if (bitmap != bitmapToReturn) {
      mBitmapPool.release(bitmap);
      if (bitmapToReturn != null) {
        bitmapToReturn.recycle();
      }
      throw new IllegalStateException();
    }

    // Closing the last copy of this reference puts the bitmap back into mBitmapPool.
    return CloseableReference.of(bitmapToReturn, mBitmapPool);
  }


  public int getBitmapSize(int width, int height, BitmapFactory.Options options) {
    // Wide-gamut sources that are not decoded as RGBA_F16 are budgeted at 8 bytes per pixel; for
    // example, 100x100 needs 80,000 bytes.
    return isWideGamut(options)
            ? width * height * 8
            : BitmapUtil.getSizeInByteForBitmap(width, height, options.inPreferredConfig);
  }

  private static boolean isWideGamut(BitmapFactory.Options options) {
    // outColorSpace comes from the earlier bounds pass.
    return options.outColorSpace != null && options.outColorSpace.isWideGamut() && options.inPreferredConfig != Bitmap.Config.RGBA_F16;
  }
}
