/*
 * Static helpers for images. They convert among Bitmap, Drawable and byte arrays, scale and rotate
 * bitmaps through a Matrix, read EXIF orientation, work out height-to-width ratios and save a
 * bitmap as JPEG to external storage. The byte and drawable helpers chain through one another, so
 * drawableToByte goes from drawable to bitmap to PNG bytes, and null input comes back as null. A
 * synchronized list of weak references to views passed to load is walked and cleared by
 * cancelPendingLoads. saveImage shows its toast on the UI thread through SystemUtils and asks the
 * media scanner to index the new file.
 */
package com.fenvolin.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.qualator.wdimage.imagelib.util.WdImageCacheManager;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImageUtils {

    /**
     * Throws so the class cannot be instantiated, even through reflection.
     */
    private ImageUtils() {
        throw new AssertionError();
    }

    /**
     * bitmap转为byte数组
     */
    public static byte[] bitmapToByte(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Encodes as PNG at quality 100. The returned array holds the encoded file bytes, not raw
        // pixels.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        return output.toByteArray();
    }

    /**
     * bitmap转为byte数组, 指定压缩质量[0-100]
     */
    public static byte[] bitmapToByte(Bitmap bitmap, int quality) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, quality, output);
        return output.toByteArray();
    }

    /**
     * byte转为bitmap
     */
    public static Bitmap byteToBitmap(byte[] byteArray) {
        if (byteArray == null || byteArray.length == 0) {
            return null;
        }
        // Returns null if the bytes cannot be decoded as an image.
        return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
    }

    /**
     * drawable转为bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null){
            return null;
        }
        // The drawable must be a BitmapDrawable; any other type makes the cast throw
        // ClassCastException.
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /**
     * bitmap转为drawable
     */
    public static Drawable bitmapToDrawable(Bitmap bitmap) {
        if (bitmap == null){
            return null;
        }
        return new BitmapDrawable(bitmap);
    }

    /**
     * drawable转为byte[]
     */
    public static byte[] drawableToByte(Drawable drawable) {
        // A null at any step passes through as null.
        return bitmapToByte(drawableToBitmap(drawable));
    }

    /**
     * byte[]转为drawable
     */
    public static Drawable byteToDrawable(byte[] byteArray) {
        return bitmapToDrawable(byteToBitmap(byteArray));
    }


    /**
     * 按照指定的宽度和高度,缩放所给bitmap。
     */
    public static Bitmap scaleImageTo(Bitmap bitmap, int newWidth, int newHeight) {
        // Ratios are target size over current size, so a 200x100 bitmap scaled to 100x100 gets 0.5
        // and 1.0. Width and height are scaled independently, so the aspect ratio can change.
        float scaleWidth = ((float) newWidth) / bitmap.getWidth();
        float scaleHeight = ((float) newHeight) / bitmap.getHeight();
        return scaleImage(bitmap, scaleWidth, scaleHeight);
    }

    public static Bitmap scaleImage(Bitmap bitmap, float widthRatio, float heightRatio) {
        if (bitmap == null) {
            return null;
        }
        // 缩放图片动作
        Matrix matrix = new Matrix();
        matrix.postScale(widthRatio, heightRatio);
        // Applies the matrix to the whole bitmap with filtering turned on.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * desc:压缩图片
     */
    public static Bitmap compressBitmap(Bitmap image , int maxSize) {
        if (image == null) {
            return image;
        }
        ByteArrayOutputStream baos = null;
        try {
            // maxSize is passed to compress as the JPEG quality. The bitmap is encoded to JPEG in
            // memory and decoded back, so the result carries JPEG loss and no alpha.
            baos = new ByteArrayOutputStream();
            // 首先把它转成baos
            image.compress(Bitmap.CompressFormat.JPEG, maxSize, baos);
            //再把它转成byte，生成bitmap
            byte[] bytes = baos.toByteArray();
            return BitmapFactory.decodeByteArray(bytes, 0,
                    bytes.length);
        } catch (Exception e) {
        } finally {
            try {
                if (baos != null)
                    baos.close();
            } catch (Exception exception) {
            }
        }

        // Reached only when encoding or decoding throws, in which case the original image is
        // returned unchanged.
        return image;
    }

    public static Bitmap decodeSampledBitmapFromFile(String filePath, int reqWidth) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into options and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Calculate inSampleSize
        float scale = (float) options.outWidth / reqWidth;
        // The subsample factor is file width over wanted width, truncated and at least 1. A
        // 1000-wide file with reqWidth 300 gives 3.33, then 3. A file narrower than reqWidth gives
        // 1, so it is never enlarged.
        int inSampleSize = Math.max(1, (int) scale);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        // The second pass decodes pixels at the chosen factor; the decoder may round it down to a
        // power of two.
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * desc:放缩图片，并处理旋转
     */
    public static Bitmap scaleBitmapByWidth(Bitmap image, int newWidth, int rotateDegree, boolean mirror) {
        if (image == null) {
            return null;
        }
        Matrix m = new Matrix();
        // Mirroring only negates the rotation angle; no flip is applied to the pixels.
        if (mirror) rotateDegree *= -1;
        m.postRotate(rotateDegree);
        // 缩放图片动作
        if (image.getWidth() > newWidth) {
            // Both factors reduce to newWidth over width, so the aspect ratio holds. A 1000x500
            // image with newWidth 500 scales by 0.5 to 500x250. Images no wider than newWidth are
            // only rotated.
            m.postScale((float) newWidth / (float) (image.getWidth()), (float) (image.getHeight()) * (float) newWidth / (float) (image.getWidth()) / image.getHeight());
        }
        return Bitmap.createBitmap(image, 0, 0, image.getWidth(),
                image.getHeight(), m, true);
    }

    /**
     * desc:放缩图片
     */
    public static Bitmap scaleBitmapByWidth(Bitmap image, int newWidth) {
        if (image == null) {
            return null;
        }
        Matrix m = new Matrix();
        // 缩放图片动作
        if (image.getWidth() > newWidth) {
            // The same width-only downscale, without rotation; an image at most newWidth wide
            // keeps its size.
            m.postScale((float) newWidth / (float) (image.getWidth()), (float) (image.getHeight()) * (float) newWidth / (float) (image.getWidth()) / image.getHeight());
        }
        return Bitmap.createBitmap(image, 0, 0, image.getWidth(),
                image.getHeight(), m, true);
    }

    // 根据文件的路径获取图片旋转的角度
    public static int getImgRotatedDegree(String filePath) {
        int degree = 0;
        // Maps the EXIF tag to clockwise degrees. Flipped, transposed and undefined orientations
        // fall through to 0.
        int orientation = getImgOrientation(filePath);

        switch(orientation){
            case ExifInterface.ORIENTATION_NORMAL:
                degree = 0;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            default:
                break;
        }
        return degree;
    }

    /**
     * The same mapping as getImgRotatedDegree, for an orientation value that has already been
     * read.
     */
    public static int getImgDegreeByOrientation(int orientation){
        int degree = 0;
        switch (orientation) {
            // 正常
            case ExifInterface.ORIENTATION_NORMAL:
                degree = 0;
                break;
            // 旋转90度
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            // 旋转180度
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            // 旋转270度
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            default:
                break;
        }
        return degree;
    }

    // 获取文件图片的旋转标记
    public static int getImgOrientation(String filePath) {
        ExifInterface exif;
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;
        try {
            // An unreadable file leaves ORIENTATION_UNDEFINED, and a readable file without the tag
            // gives ORIENTATION_NORMAL; both map to 0 degrees.
            exif = new ExifInterface(filePath);
            // 读取图片中相机方向信息
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return orientation;
    }

    //拿到图片的宽高比
    public static double getImgRatio(String imgurl) {
        if (TextUtils.isEmpty(imgurl)) {
            return 0;
        }
        double ratio = 0;
        try {
            // Remote URLs are not fetched; the ratio comes from the w and h query parameters, so
            // ?w=400&h=300 gives 0.75. Missing parameters leave 0, and non-numeric ones throw and
            // are caught as 0.
            if (imgurl.startsWith("http")) {
                Map<String, String> params = HttpUtils.parseParamsFromUrlToMap(imgurl);
                if (params != null && params.size() != 0 && params.containsKey("w") && params.containsKey("h")) {
                    int w = Integer.parseInt(params.get("w"));
                    float h = Integer.parseInt(params.get("h")) * 1.0f;
                    ratio = h / w;
                }
            } else {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imgurl, opts);
                int width = opts.outWidth;
                int height = opts.outHeight;
                // Local paths are decoded for bounds only. A file that cannot be read gives
                // non-positive sizes, and so a ratio of 0.
                ratio = width > 0 && height > 0 ? height * 1.0f / width : 0;
            }

        } catch (Exception e) {
            ratio = 0;
        }
        return ratio;
    }

    public static boolean saveImage(final Context context, Bitmap bmp, String path, String name) {
        // Fails early when external storage is unavailable or not writable.
        if (bmp == null || !isSdcardReady(context)) {// sd卡不可用
            return false;
        }
        BufferedOutputStream bufOutStream = null;

        try {
            if (TextUtils.isEmpty(path)) {
                // The default folder is "fenvolin_imgs" under the external storage root. The default
                // name is the current time in milliseconds plus ".jpg".
                path = PrivacyProxyCall.Proxy.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + "fenvolin_imgs";
            }
            if (TextUtils.isEmpty(name)) {
                name = System.currentTimeMillis() + ".jpg";
            }
            File dirFile = new File(path);
            if (!dirFile.exists()) {// 如果文件夹不存在则创建文件夹
                dirFile.mkdirs();
            }
            // Joins folder and name with exactly one separator, whether or not the path already
            // ends in one.
            if (path.endsWith(File.separator)) {
                path = path + name;// 新建文件,包含存储文件的文件夹
            } else {
                path = path + File.separator + name;
            }
            File file = new File(path);
            if (!file.exists()) {// 如果文件不存在则创建文件
                // An existing file is overwritten, because FileOutputStream truncates it.
                file.createNewFile();
            }

            bufOutStream = new BufferedOutputStream(new FileOutputStream(file));
            // If compress returns false, the method returns false before the toast or scan; the
            // stream is still closed in finally.
            if (!bmp.compress(Bitmap.CompressFormat.JPEG, 100, bufOutStream)) {
                return false;
            }
            bufOutStream.flush();
            final String filePath = path;
            // The toast is posted to the main thread, so saveImage can be called from any thread.
            SystemUtils.runInUIThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context,
                            "图片已保存至" + filePath,
                            Toast.LENGTH_LONG).show();
                }
            });
            if (file.exists()) {// 如果文件存在则通过广播更新
                Uri uri = Uri.fromFile(file);
                Intent it = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                // The broadcast asks the media scanner to index the new file so it appears in
                // galleries.
                context.sendBroadcast(it);
            }
        } catch (Exception e) {
            return false;
        } catch (Error error) {
            return false;
        } finally {
            try {
                if (bufOutStream != null)
                    bufOutStream.close();
            } catch (Exception exception) {
                // A failed close returns false from finally, replacing any earlier result.
                return false;
            }
        }

        return true;
    }

    public static boolean isSdcardReady(Context context) {
        // Needs both available external storage and write permission.
        return StorageUtils.isExternalStorageAvailable()
                && StorageUtils.hasWritePermission(context);
    }

    /** Views that load() started a thumbnail in, until cancelPendingLoads() lets their requests go. */
    private static final List<WeakReference<WdImageView>> loadingViews = new ArrayList<>();

    /** Shows the image of the url in the view, decoded at the given size. */
    public static void load(WdImageView view, String url, int width, int height) {
        synchronized (loadingViews) {
            // Weak references let views be garbage collected. The list itself only shrinks when
            // cancelPendingLoads clears it.
            loadingViews.add(new WeakReference<>(view));
        }
        view.showImgWithUri(Uri.parse(url), null, width, height, null, null);
    }

    /** Lets the images decoded in memory go. */
    public static void releaseMemory() {
        WdImageCacheManager.getInstance().clearMemoryCaches();
    }

    /** Drops the requests of the views load() started: a view without its controller cancels its fetch. */
    public static void cancelPendingLoads() {
        synchronized (loadingViews) {
            for (WeakReference<WdImageView> ref : loadingViews) {
                // Views that have already been collected are skipped.
                WdImageView view = ref.get();
                if (view != null) {
                    view.setController(null);
                }
            }
            // Cleared under the same lock, so a load on another thread cannot add an entry between
            // the walk and the clear.
            loadingViews.clear();
        }
    }
}
