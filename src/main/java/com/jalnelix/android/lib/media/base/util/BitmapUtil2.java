/*
 * Static helpers that turn Android bitmaps into image files, decode image files back into bitmaps,
 * and apply a few pixel transforms. Saving works in two ways. saveAsJpeg and saveAsPng encode
 * directly with Bitmap.compress and return the path or an empty string. The compress methods
 * instead build JPEG or PNG options bounded by a target side length and MAX_FILE_SIZE, run one
 * synchronous VDImageCompress request, and return the output path or null. Output paths come from
 * CreateFileManager unless the caller passes one, and the caller-path variants first evict that
 * file's Uri from Fresco's pipeline. The class keeps no mutable state; its transforms draw into
 * new bitmaps, and several hand back their input when the work fails.
 */
package com.jalnelix.android.lib.media.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.fenvolin.util.BitmapFactoryWrapper;
import com.jalnelix.android.lib.imagecompress.VDImageCompress;
import com.jalnelix.android.lib.imagecompress.base.request.CompressRequest;
import com.jalnelix.android.lib.imagecompress.base.result.CompressResult;
import com.jalnelix.android.lib.imagecompress.jpeg.JpegCompressOptions;
import com.jalnelix.android.lib.imagecompress.png.PngCompressOptions;
import com.jalnelix.android.lib.media.base.SdkContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stateless utility: every member is static and each call works only on its arguments, the
 * constants and the shared SdkContext context.
 */
public class BitmapUtil2 {
    private static final String TAG = "BitmapUtil";

    /**
     * Passed to Bitmap.compress and to the JPEG compressor; the PNG encoder of Bitmap.compress is
     * lossless and ignores this value.
     */
    private static final int QUALITY = 100;
    /**
     * Default file-size cap handed to the compressor by every compress path except
     * compressJpegWithMaxSize, which takes its cap as a parameter.
     */
    public static final int MAX_FILE_SIZE = 1232896;

    /**
     * 旋转Bitmap
     */
    public static Bitmap rotateBitmap(int orientationDegree, Bitmap bitmap) {
        // A null or recycled bitmap cannot be read, so it is returned unchanged rather than
        // rotated.
        if (bitmap == null || bitmap.isRecycled()) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(orientationDegree);
        try {
            // Rotation is applied through the matrix without filtering; when the matrix changes
            // nothing, as with 0 degrees, Bitmap.createBitmap may return the source object itself,
            // so check identity before recycling the input.
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        // Reached only after an OutOfMemoryError, so the caller silently gets the unrotated source
        // back.
        return bitmap;
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees for rotateBitmap: 90, 180 or 270. A
     * missing tag, any other orientation value (including mirrored ones) or an IOException while
     * reading the file gives 0.
     */
    public static int getExifRotation(String imageFilePath) {

        int degree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(imageFilePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;

    }


    /**
     * Writes the bitmap as JPEG at quality 100 into a name built from its hashCode. It returns the
     * absolute path, or an empty string after logging when opening or writing the file fails. The
     * bitmap must be non-null, because hashCode is called before the try block.
     */
    public static String saveAsJpeg(Bitmap bitmap) {
        String bitmapPath = "";
        String rootPath = CreateFileManager.getImageBoxDir();
        File filePath = new File(rootPath);
        // The name depends only on the hash, so a bitmap whose hash repeats reuses the name, and
        // FileOutputStream truncates the file already there.
        String bitmapUrl = CreateFileManager.createCompressedImagePath(bitmap.hashCode() + "_saveBitmap2File.jpg");
        // The image box directory is created before opening the stream, because FileOutputStream
        // throws FileNotFoundException when the parent directory does not exist.
        if (!filePath.exists()) {
            filePath.mkdirs();
        }

        try {
            File outFile = new File(bitmapUrl);
            FileOutputStream outputStream = new FileOutputStream(outFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, outputStream);
                outputStream.flush();
            } finally {
                // Closing in finally releases the file handle even when compress or flush throws;
                // the exception then reaches the catch blocks below.
                outputStream.close();
            }
            Logger2.logWithTag(TAG, "saveBitmap2File.outFile==>" + outFile.getAbsolutePath());
            bitmapPath = outFile.getAbsolutePath();
            return bitmapPath;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        Logger2.logWithTag(TAG, "saveBitmap2File.fail==>");
        return "";
    }

    /**
     * Same flow as saveAsJpeg but encoded as PNG. It does not create the directory first, so it
     * relies on the directory returned by createCompressedImagePath already existing, or the open
     * fails and an empty string is returned.
     */
    public static String saveAsPng(Bitmap bitmap) {
        String bitmapPath = "";
        String bitmapUrl = CreateFileManager.createCompressedImagePath(bitmap.hashCode() + "_saveBitmap2File.jpg");
        try {
            File outFile = new File(bitmapUrl);
            FileOutputStream outputStream = new FileOutputStream(outFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, QUALITY, outputStream);
                outputStream.flush();
            } finally {
                outputStream.close();
            }
            Logger2.logWithTag(TAG, "saveBitmap2File.outFile==>" + outFile.getAbsolutePath());
            bitmapPath = outFile.getAbsolutePath();
            return bitmapPath;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        Logger2.logWithTag(TAG, "saveBitmap2File.fail==>");
        return "";
    }

    /**
     * Compresses to a generated file as PNG or JPEG.
     */
    public static String compressToFile(Context context, Bitmap origin, int targetSize, boolean submitAsPng) {


        // The generated name is the same for both formats; only the encoder differs. targetSize
        // bounds both width and height.
        File out = new File(CreateFileManager.createCompressedImagePath(origin.hashCode() + "_saveBitmap2File.jpg"));
        if (submitAsPng) {
            return compressPng(context, origin, targetSize, out.getAbsolutePath());
        } else {

            return compressJpeg(context, origin, targetSize, out.getAbsolutePath());
        }

    }

    /**
     * 存到缓存文件夹
     */
    public static String compressJpegToCache(Context context, Bitmap origin, int targetSize) {
        File out = new File(CreateFileManager.createCompressedImagePath(origin.hashCode() + "_saveBitmap2File.jpg"));
        return compressJpeg(context, origin, targetSize, out.getAbsolutePath());
    }

    /**
     * Public JPEG entry point with a caller-chosen path; it fixes the size cap to MAX_FILE_SIZE
     * and quality to QUALITY.
     */
    public static String compressJpeg(Context context, Bitmap origin, int targetSize, String toPath) {
        return compressJpegWithOptions(context, origin, targetSize, MAX_FILE_SIZE, QUALITY, toPath);
    }

    /**
     * Builds one JPEG request limited to targetSize on each side and to maxFileSize bytes, runs it
     * synchronously, and returns the output path only when the library reports success and a path.
     * Library errors are printed, not thrown. An OutOfMemoryError during the request also yields
     * null.
     */
    private static String compressJpegWithOptions(Context context, Bitmap origin, int targetSize, long maxFileSize, int quality, String toPath) {
        String outPath = null;
        boolean result = false;
        File out = new File(toPath);
        try {
            JpegCompressOptions jpegOptions =
                    new JpegCompressOptions.Builder()
                            .maxWidth(targetSize)
                            .maxHeight(targetSize)
                            .maxFileSize(maxFileSize)
                            .quality(quality)
                            .build();
            CompressRequest<Bitmap> bitmapRequest =
                    CompressRequest.from(origin)
                            .setCompressOptions(jpegOptions)
                            .setOutPath(out.getAbsolutePath(), false);
            CompressResult bitmapResult =
                    VDImageCompress.with(context)
                            .addRequest(bitmapRequest)
                            .compressSingleSync();
            outPath = bitmapResult.getOutputPath();
            // An error object is logged but does not by itself decide the result; isSuccess below
            // does.
            if (bitmapResult.getError() != null) {
                bitmapResult.getError().printStackTrace();
            }
            result = bitmapResult.isSuccess();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }


        // Both conditions are needed, so a successful result with no path and a failed result with
        // a path both give null.
        return result && outPath != null ? outPath : null;
    }

    /**
     * Generates a cache path the same way as compressJpegToCache and writes PNG into it.
     */
    public static String compressPngToCache(Context context, Bitmap bitmap, int targetSize) {
        File out = new File(CreateFileManager.createCompressedImagePath(bitmap.hashCode() + "_saveBitmap2File.jpg"));
        return compressPng(context, bitmap, targetSize, out.getAbsolutePath());
    }

    public static String compressPng(Context context, Bitmap origin, int targetSize, String toPath) {
        return compressPngWithOptions(context, origin, targetSize, MAX_FILE_SIZE, toPath);
    }

    /**
     * PNG counterpart of compressJpegWithOptions: same bounds, cap and null-on-failure rule, but
     * no quality option, because PNG output is lossless.
     */
    private static String compressPngWithOptions(Context context, Bitmap bitmap, int targetSize, long maxFileSize, String toPath) {
        String outPath = null;
        boolean result = false;
        File out = new File(toPath);
        try {
            PngCompressOptions pngOptions =
                    new PngCompressOptions.Builder()
                            .maxWidth(targetSize)
                            .maxHeight(targetSize)
                            .maxFileSize(maxFileSize)
                            .build();
            CompressRequest<Bitmap> bitmapRequest =
                    CompressRequest.from(bitmap)
                            .setCompressOptions(pngOptions)
                            .setOutPath(out.getAbsolutePath(), false);
            CompressResult bitmapResult =
                    VDImageCompress.with(context)
                            .addRequest(bitmapRequest)
                            .compressSingleSync();
            outPath = bitmapResult.getOutputPath();
            if (bitmapResult.getError() != null) {
                bitmapResult.getError().printStackTrace();
            }
            result = bitmapResult.isSuccess();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
        return result && outPath != null ? outPath : null;
    }


    /**
     * Evicts the target from Fresco's cache, then compresses as JPEG with quality.
     */
    public static String evictAndCompressJpeg(Context context, Bitmap origin, int targetSize, String toPath) {
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        imagePipeline.evictFromCache(Uri.fromFile(new File(toPath)));
        return compressJpegWithQuality(context, origin, targetSize, MAX_FILE_SIZE, QUALITY, toPath);
    }

    /**
     * Evicts the target from Fresco's cache, then compresses as PNG.
     */
    public static String evictAndCompressPng(Context context, Bitmap origin, int targetSize, String toPath) {
        // Evicts the same way as the JPEG variant, then encodes as PNG, which takes no quality
        // setting.
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        imagePipeline.evictFromCache(Uri.fromFile(new File(toPath)));
        return compressPngWithOptions(context, origin, targetSize, MAX_FILE_SIZE, toPath);
    }

    /**
     * Dispatches on format to the evicting variants, so callers that pass their own path always
     * get the cache eviction.
     */
    public static String compressToPath(Context context, Bitmap origin, int targetSize, String toPath, boolean submitAsPng) {
        if (submitAsPng) {
            return evictAndCompressPng(context, origin, targetSize, toPath);
        } else {
            return evictAndCompressJpeg(context, origin, targetSize, toPath);
        }
    }


    /**
     * Same steps and result rules as compressJpegWithOptions: targetSize on both sides, the given
     * size cap and quality, with null on failure or OutOfMemoryError.
     */
    private static String compressJpegWithQuality(Context context, Bitmap origin, int targetSize, long maxFileSize, int quality, String toPath) {
        String outPath = null;
        boolean result = false;
        File out = new File(toPath);
        try {
            JpegCompressOptions jpegOptions =
                    new JpegCompressOptions.Builder()
                            .maxWidth(targetSize)
                            .maxHeight(targetSize)
                            .maxFileSize(maxFileSize)
                            .quality(quality)
                            .build();
            CompressRequest<Bitmap> bitmapRequest =
                    CompressRequest.from(origin)
                            .setCompressOptions(jpegOptions)
                            .setOutPath(out.getAbsolutePath(), false);
            CompressResult bitmapResult =
                    VDImageCompress.with(context)
                            .addRequest(bitmapRequest)
                            .compressSingleSync();
            outPath = bitmapResult.getOutputPath();
            if (bitmapResult.getError() != null) {
                bitmapResult.getError().printStackTrace();
            }
            result = bitmapResult.isSuccess();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
        return result && outPath != null ? outPath : null;
    }

    /**
     * Like compressJpegWithQuality but sets no quality, so the JPEG options fall back to whatever
     * default their builder has.
     */
    private static String compressJpegWithMaxSize(Context context, Bitmap origin, int targetSize, long maxFileSize, String toPath) {
        String outPath = null;
        boolean result = false;
        File out = new File(toPath);
        try {
            JpegCompressOptions jpegOptions =
                    new JpegCompressOptions.Builder()
                            .maxWidth(targetSize)
                            .maxHeight(targetSize)
                            .maxFileSize(maxFileSize)
                            .build();
            CompressRequest<Bitmap> bitmapRequest =
                    CompressRequest.from(origin)
                            .setCompressOptions(jpegOptions)
                            .setOutPath(out.getAbsolutePath(), false);
            CompressResult bitmapResult =
                    VDImageCompress.with(context)
                            .addRequest(bitmapRequest)
                            .compressSingleSync();
            outPath = bitmapResult.getOutputPath();
            if (bitmapResult.getError() != null) {
                bitmapResult.getError().printStackTrace();
            }
            result = bitmapResult.isSuccess();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
        return result && outPath != null ? outPath : null;
    }

    /**
     * Recompresses an existing file rather than a bitmap. Only the size cap and quality 100 are
     * set, with no width or height bound, so dimensions are left to the library. It returns the
     * output path, or null on failure.
     */
    public static String compressFileToJpeg(Context context, File srcFile, String toPath) {
        String outPath = null;
        boolean result = false;
        File out = new File(toPath);
        try {
            JpegCompressOptions jpegOptions =
                    new JpegCompressOptions.Builder()
                            .maxFileSize(MAX_FILE_SIZE)
                            .quality(100)
                            .build();
            CompressRequest<File> bitmapRequest =
                    CompressRequest.from(srcFile)
                            .setCompressOptions(jpegOptions)
                            .setOutPath(out.getAbsolutePath(), false);
            CompressResult bitmapResult =
                    VDImageCompress.with(context)
                            .addRequest(bitmapRequest)
                            .compressSingleSync();
            outPath = bitmapResult.getOutputPath();
            if (bitmapResult.getError() != null) {
                bitmapResult.getError().printStackTrace();
            }
            result = bitmapResult.isSuccess();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
        return result && outPath != null ? outPath : null;
    }

    /**
     * Decodes at full size when the file's byte length is at most targetSize, otherwise with the
     * caller's inSampleSize. For example, a 3,000,000-byte file with targetSize 1,000,000 and
     * sampleSize 2 decodes at half width and half height. BitmapFactory treats values below 1 as 1
     * and rounds others down to a power of two.
     */
    public static Bitmap decodeSampledFile(String filePath, int targetSize, int sampleSize) {
        if (TextUtils.isEmpty(filePath))
            return null;
        File origin = new File(filePath);
        if (!origin.exists())
            return null;
        // targetSize is compared with the file length in bytes, not with pixel dimensions.
        if (origin.length() <= targetSize) {
            return BitmapFactoryWrapper.decodeFile(SdkContext.getContext(), origin.getAbsolutePath());
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            return BitmapFactoryWrapper.decodeFile(SdkContext.getContext(), origin.getAbsolutePath(), options);
        }
    }

    /**
     * Files larger than targetSize bytes are first measured and then downsampled only when their
     * longer side exceeds maxSize; small files and files whose bounds cannot be read are decoded
     * at full size.
     */
    public static Bitmap decodeScaledFile(String filePath, int targetSize, int maxSize) {
        if (TextUtils.isEmpty(filePath))
            return null;
        File origin = new File(filePath);
        if (!origin.exists())
            return null;
        if (origin.length() <= targetSize) {
            return BitmapFactoryWrapper.decodeFile(SdkContext.getContext(), origin.getAbsolutePath());
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass allocates no pixels and just fills outWidth and outHeight,
            // which BitmapFactory sets to -1 when the header cannot be decoded.
            options.inJustDecodeBounds = true;
            BitmapFactoryWrapper.decodeFile(SdkContext.getContext(), origin.getAbsolutePath(), options);
            int width = options.outWidth;
            int height = options.outHeight;
            if (width != -1 && height != -1 && Math.max(width, height) > maxSize) {
                //缩放
                float widthR = width * 1.0f / maxSize;
                float heightR = height * 1.0f / maxSize;
                // The sample size is the larger of the two rounded ratios. For example, 4000x3000
                // with maxSize 1080 gives ratios 3.70 and 2.78, rounded to 4 and 3, so 4 is used
                // and the decode is 1000x750. Rounding rather than taking the ceiling lets the
                // result stay above maxSize: 1400 with maxSize 1000 rounds to 1. The decoder also
                // rounds 3 down to 2.
                int scaleSize = Math.max(Math.round(widthR), Math.round(heightR));
                BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
                sampleOptions.inSampleSize = scaleSize;
                Bitmap bitmap = BitmapFactoryWrapper.decodeFile(SdkContext.getContext(), origin.getAbsolutePath(), sampleOptions);
                // Dimensions and ratios are logged only in debug builds, and only when the sampled
                // decode produced a bitmap.
                if (DebugConfig2.isEnabled() && bitmap != null) {
                    Log.i(TAG, " size width: " + width + " height: " + height + " max size: " + maxSize + " width R: " + widthR + " height R: " + heightR + " scale size: " + scaleSize + " result width: " + bitmap.getWidth() + " height: " + bitmap.getHeight());
                }
                return bitmap;
            } else {
                return BitmapFactoryWrapper.decodeFile(SdkContext.getContext(), origin.getAbsolutePath());
            }
        }
    }

    /**
     * Scales both axes by the same ratio; 0.5 on an 800x600 bitmap gives 400x300. A ratio of
     * exactly 1 returns the same object. Only Exceptions fall back to the original, so an
     * OutOfMemoryError still propagates.
     */
    public static Bitmap scaleBitmap(float scaleRatio, Bitmap origin) {
        if (scaleRatio == 1)
            return origin;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleRatio, scaleRatio);
        int width = origin.getWidth();
        int height = origin.getHeight();
        try {
            return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        } catch (Exception e) {
            return origin;
        }
    }

    /**
     * Draws top onto a mutable copy of bottom at pixel offset (left, top0), leaving bottom itself
     * unmodified. Null inputs or a recycled bottom give null; a recycled top returns bottom
     * itself, not a copy.
     */
    public static Bitmap overlayBitmap(Bitmap bottom, Bitmap top, float left, float top0) {

        if (bottom == null || top == null) {
            return null;
        }

        if (bottom.isRecycled()) {
            return null;
        }

        if (top.isRecycled()) {
            return bottom;
        }

        Bitmap afterBitmap = bottom.copy(bottom.getConfig(), true);
        // FILTER_BITMAP_FLAG asks for bilinear filtering whenever the drawn bitmap ends up scaled
        // or at a fractional offset.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Canvas canvas = new Canvas(afterBitmap);
        canvas.drawBitmap(top, left, top0, paint);
        return afterBitmap;
    }

    /**
     * Same rules as overlayBitmap, but the whole of top is stretched into rect, because a null
     * source rectangle selects the full bitmap.
     */
    public static Bitmap overlayBitmapInRect(Bitmap bottom, Bitmap top, RectF rect) {

        if (bottom == null || top == null) {
            return null;
        }

        if (bottom.isRecycled()) {
            return null;
        }

        if (top.isRecycled()) {
            return bottom;
        }

        Bitmap afterBitmap = bottom.copy(bottom.getConfig(), true);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Canvas canvas = new Canvas(afterBitmap);
        canvas.drawBitmap(top, null, rect, paint);
        return afterBitmap;
    }


    /**
     * 处理圆角图片
     */
    public static Bitmap roundCorners(Bitmap bitmap, float pixels) {
        // Masks the bitmap with a rounded rectangle whose x and y corner radii both equal pixels.
        // Any Exception, including a null bitmap, returns the input unchanged.
        try {
            // ARGB_8888 keeps an alpha channel, so the clipped corners can stay transparent.
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(),
                    bitmap.getHeight());
            final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(),
                    bitmap.getHeight()));
            /***设置抗锯齿****/
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.BLACK);
            // The opaque rounded rectangle becomes the mask; its colour does not matter, because
            // only its alpha is used by the next mode.
            canvas.drawRoundRect(rectF, pixels, pixels, paint);
            // SRC_IN keeps each source pixel only where the mask already has alpha, so drawing the
            // bitmap after the mask cuts it to the rounded shape. Drawing it before the mask would
            // lose the clipping.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);
            return output;

        } catch (Exception e) {
            e.printStackTrace();
            return bitmap;
        }
    }

}
