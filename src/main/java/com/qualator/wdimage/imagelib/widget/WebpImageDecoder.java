/*
 * Decodes static WebP images into pooled bitmaps for the image pipeline, and only on API level 28;
 * any other format or version is rejected. A bounds-only pass sizes the decode, a bitmap with that
 * byte size is borrowed from the BitmapPool and reused through inBitmap, and WebpBitmapFactoryImpl
 * fills it. A failed decode with a non-ARGB_8888 config is retried once as ARGB_8888, and an
 * IllegalArgumentException falls back to a plain BitmapFactory decode. The result is transformed
 * if requested and wrapped in a CloseableStaticBitmap.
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

public class WebpImageDecoder implements ImageDecoder {
    private static final int DEFAULT_BUFFER_SIZE = 16 * 1024;

    private final WebpBitmapFactory webpFactory;

    private BitmapPool bitmapPool;

    private Pools.SynchronizedPool<ByteBuffer> bufferPool;

    public WebpImageDecoder(PoolFactory poolFactory){
        webpFactory = new WebpBitmapFactoryImpl();
        bitmapPool = poolFactory.getBitmapPool();
        // Keeps at most one spare temp buffer per available processor; acquire returns null when
        // none is free, and decodeFromStream then allocates a new 16 KB buffer.
        bufferPool = new Pools.SynchronizedPool<>(Runtime.getRuntime().availableProcessors());
    }

    @Override
    public CloseableImage decode(EncodedImage encodedImage, int length, QualityInfo qualityInfo, ImageDecodeOptions options) {
        if (!DefaultImageFormats.isStaticWebpFormat(encodedImage.getImageFormat()) || Build.VERSION.SDK_INT != Build.VERSION_CODES.P){
            throw new IllegalStateException("Unsupport format: " + encodedImage.getImageFormat());
        }

        // Passes no region, so the whole image is decoded.
        CloseableReference<Bitmap> bitmapReference = decodeImage(encodedImage, options.bitmapConfig, null, options.colorSpace);

        try{
            applyTransformation(options.bitmapTransformation, bitmapReference);
            return new CloseableStaticBitmap(bitmapReference, ImmutableQualityInfo.FULL_QUALITY,
                    encodedImage.getRotationAngle(), encodedImage.getExifOrientation());
        } finally {
            // Closes this method's reference whether wrapping succeeds or fails; the returned
            // CloseableStaticBitmap holds its own clone.
            bitmapReference.close();
        }
    }

    private void applyTransformation(BitmapTransformation transformation, CloseableReference<Bitmap> bitmapRef){
        if (transformation == null){
            return;
        }
        Bitmap bitmap = bitmapRef.get();
        // A transformation that changes transparency needs the bitmap marked as having alpha
        // before it draws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1 && transformation.modifiesTransparency()){
            bitmap.setHasAlpha(true);
        }
        transformation.transform(bitmap);
    }

    private CloseableReference<Bitmap> decodeImage(
            EncodedImage encodedImage,
            Bitmap.Config bitmapConfig,
            Rect regionToDecode,
            ColorSpace colorSpace){
        BitmapFactory.Options options = createDecodeOptions(encodedImage, bitmapConfig);
        // A retry only helps when a different config was requested. An ARGB_8888 failure is
        // rethrown, so the recursion goes at most one level deep.
        boolean retryOnFail = options.inPreferredConfig != Bitmap.Config.ARGB_8888;
        try {
            return decodeFromStream(encodedImage.getInputStream(), options, regionToDecode, colorSpace);
        } catch (RuntimeException re){
            if (!retryOnFail){
                throw re;
            }
            // retry once with ARGB_8888
            return decodeImage(encodedImage, Bitmap.Config.ARGB_8888, regionToDecode, colorSpace);
        }
    }

    private static BitmapFactory.Options createDecodeOptions(EncodedImage encodedImage, Bitmap.Config bitmapConfig){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = encodedImage.getSampleSize();

        //inJustDecodeBounds options can get size information even  if no bitmap is created
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight. A value of
        // -1 in either means the header could not be read, and that case is rejected.
        BitmapFactory.decodeStream(encodedImage.getInputStream(), null, options);
        if (options.outWidth == -1 || options.outHeight == -1){
            throw new IllegalArgumentException();
        }
        options.inJustDecodeBounds = false;
        options.inDither = true;
        options.inPreferredConfig = bitmapConfig;
        // Must be mutable because the decode writes into a pooled bitmap through inBitmap and
        // transformations change it in place.
        options.inMutable = true;
        return options;
    }

    private CloseableReference<Bitmap> decodeFromStream(InputStream inputStream,
                                                        BitmapFactory.Options options,
                                                        Rect regionToDecode,
                                                        ColorSpace colorSpace){
        final int width;
        final int height;
        if (regionToDecode != null){
            // Region dimensions are scaled down by the sample size; for example, a 400x300 region
            // with inSampleSize 2 gives a 200x150 target.
            width = regionToDecode.width() / options.inSampleSize;
            height = regionToDecode.height() / options.inSampleSize;
        } else {
            width = options.outWidth;
            height = options.outHeight;
        }
        final int sizeInBytes = getBitmapSize(width, height, options);
        final Bitmap bitmap = bitmapPool.get(sizeInBytes);
        if (bitmap == null){
            throw new NullPointerException("BitmapPool.get returned null");
        }
        options.inBitmap = bitmap;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // Defaults to sRGB on API level 26 and above when the caller gives no color space.
            options.inPreferredColorSpace = (colorSpace == null ? ColorSpace.get(ColorSpace.Named.SRGB) : colorSpace);
        }

        ByteBuffer tempStorage = bufferPool.acquire();
        if (tempStorage == null){
            tempStorage = ByteBuffer.allocate(DEFAULT_BUFFER_SIZE);
        }
        Bitmap decodedBitmap = null;
        try{
            options.inTempStorage = tempStorage.array();

            if (regionToDecode != null){
                BitmapRegionDecoder regionDecoder = null;
                try {
                    // The pooled bitmap is reshaped to the exact region size and config so that
                    // decodeRegion can write into it.
                    bitmap.reconfigure(width, height, options.inPreferredConfig);
                    regionDecoder = BitmapRegionDecoder.newInstance(inputStream, true);
                    decodedBitmap = regionDecoder.decodeRegion(regionToDecode, options);
                } catch (IOException ioe) {
                    // The error is only logged and decodedBitmap stays null, so the full-image
                    // decode below runs.
                    FLog.e("WDImage", "Could not decode region %s, decoding full bitmap instead.", regionToDecode);
                } finally {
                    if (regionDecoder != null) {
                        regionDecoder.recycle();
                    }
                }
            }
            if (decodedBitmap == null){
                decodedBitmap = webpFactory.decodeStream(inputStream, null, options);
            }
        } catch (IllegalArgumentException ex){
            bitmapPool.release(bitmap);
            try{
                inputStream.reset();
                Bitmap fallbackBitmap = BitmapFactory.decodeStream(inputStream);
                if (fallbackBitmap == null){
                    throw ex;
                }
                return CloseableReference.of(fallbackBitmap, SimpleBitmapReleaser.getInstance());
            } catch (IOException ioException){
                throw ex;
            }
        } catch (RuntimeException ex){
            // Any other failure returns the pooled bitmap before propagating, and decodeImage may
            // then retry.
            bitmapPool.release(bitmap);
            throw ex;
        } finally {
            // The temp buffer goes back to its pool on every path, including the fallback return.
            bufferPool.release(tempStorage);
        }
        // The decoder must have written into the pooled bitmap itself. If it produced a different
        // bitmap, both are discarded and the decode fails.
        if (bitmap != decodedBitmap){
            bitmapPool.release(bitmap);
            decodedBitmap.recycle();
            throw new IllegalStateException();
        }
        // Closing this reference returns the bitmap to bitmapPool.
        return CloseableReference.of(decodedBitmap, bitmapPool);
    }

    public int getBitmapSize(int width, int height, BitmapFactory.Options options){
        // A wide-gamut source decoded into a non-F16 config is sized at 8 bytes per pixel, so
        // 100x50 gives 40000 bytes. Otherwise the size follows the config, such as 4 bytes per
        // pixel for ARGB_8888.
        if (isWideGamut(options)){
            return width * height * 8;
        } else {
            return BitmapUtil.getSizeInByteForBitmap(width, height, options.inPreferredConfig);
        }
    }

    private static boolean isWideGamut(BitmapFactory.Options options){
        return options.outColorSpace != null
                && options.outColorSpace.isWideGamut()
                && options.inPreferredConfig != Bitmap.Config.RGBA_F16;
    }
}
