/*
 * Static helpers that convert bitmaps to and from PNG or JPEG bytes and drawables, scale, rotate
 * and round them, read image sizes and EXIF rotation without decoding pixels, and write JPEGs to a
 * directory, a path, a content Uri or the shared image collection. The upload path runs
 * saveScaledImage, then decodeFileSampled (which takes its sample factor from calcInSampleSize),
 * then compressToSize, and finally saveJpegToDir. getImageSize and getRotationDegrees pass
 * readExifOrientation through exifToDegrees so that sizes come out in display orientation.
 * saveToGallery inserts a MediaStore row and hands its Uri to writeBitmap. The class keeps no
 * state.
 */
package com.fenvolin.lib.im.util.others;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.fenvolin.lib.im.util.ImLog;
import com.yl.lib.privacy_proxy.PrivacyProxyResolver;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * Bitmap 相关的操作封装
 */
public class BitmapUtils {

    /**
     * 不能直接实例化
     */
    private BitmapUtils() {
        // Throwing here means that even a reflective call to the constructor fails, so the class
        // is only ever used through its static methods.
        throw new AssertionError();
    }

    /**
     * 将 Bitmap 转换成 PNG 格式的 Byte 数组
     *
     * @param bmp 需要转换的Bitmap
     * @return 转换后得到的Byte数组
     */
    public static byte[] toPngBytes(Bitmap bmp) {
        if (bmp == null) {
            return null;
        }

        // The stream lives in memory, so it needs no closing before toByteArray is read.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bmp.compress(CompressFormat.PNG, 100, os);
        return os.toByteArray();
    }

    /**
     * 将 Bitmap 转换成 JPEG 格式的 Byte 数组
     *
     * @param bmp 需要转换的Bitmap
     * @param quality 转化后的质量,取值:0-100
     * @return 转换后得到的Byte数组
     */
    public static byte[] toJpegBytes(Bitmap bmp, int quality) {
        if (bmp == null) {
            return null;
        }

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bmp.compress(CompressFormat.JPEG, quality, os);
        return os.toByteArray();
    }

    /**
     * 将字节数组转换为 Bitmap 对象
     */
    public static Bitmap decodeBitmap(byte[] data) {
        // Null or empty input short-circuits to null, and BitmapFactory also returns null when the
        // bytes are not a decodable image.
        return data == null || data.length == 0 ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * 将 Drawable 转换成 Bitmap 对象
     *
     * @param drawable 要转换的 Drawable 对象
     * @return 如果成功，就返回转换后的 Bitmap 对象，否则返回 null
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else {
            // Only BitmapDrawable is accepted. Any other Drawable subclass fails this cast with a
            // ClassCastException instead of returning null.
            return ((BitmapDrawable) drawable).getBitmap();
        }
    }

    /**
     * 将 Bitmap 转换成 Drawable 对象
     *
     * @param bitmap 要转换的 Bitmap 对象
     * @return 如果成功，就返回转换后的 Drawable 对象，否则返回 null
     */
    public static Drawable toDrawable(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDrawable(bitmap);
    }

    public static Drawable toDrawable(Resources res, Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDrawable(res, bitmap);
    }

    /**
     * 将 Drawable 转换成 Byte 数组，目前的实现只支持 BitmapDrawable 类型
     *
     * @param drawable 要转换的 Drawable
     * @return 如果成功，就返回 Drawable 转换成的 Byte 数组，否则返回 null
     */
    public static byte[] drawableToBytes(Drawable drawable) {
        // This chains toBitmap and toPngBytes, so a null drawable gives null and a non-bitmap
        // drawable throws from the cast.
        return toPngBytes(toBitmap(drawable));
    }

    /**
     * 将 Byte 数组转换成 Drawable
     *
     * @return 解码失败，或 bytes 为 null 或 长度为 0 时，返回 null
     */
    public static Drawable bytesToDrawable(byte[] bytes) {
        Bitmap bmp = decodeBitmap(bytes);
        return toDrawable(bmp);
    }

    public static Bitmap scaleToSize(Bitmap bmp,int width,int height){
        // bmp must be non-null, because its width and height are read before scale's null check.
        // The two ratios are independent, so aspect is not kept: 400x200 resized to 100x100 gives
        // scaleX 0.25 and scaleY 0.5.
        return scale(bmp,(float)width / (float)bmp.getWidth(),(float)height / (float)bmp.getHeight());
    }

    public static Bitmap scale(Bitmap bmp, float scaleX, float scaleY) {
        if (bmp == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        // The matrix is applied to the full source rectangle with filtering on, giving a bitmap of
        // the scaled dimensions.
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

    /**
     * 重新压缩JPEG格式的图像
     *
     * @param bmp
     * @param quality 压缩的质量 取值 0-100
     * @return 如果发生异常则返回原图
     */
    public static Bitmap recompressJpeg(Bitmap bmp, int quality) {
        if (bmp == null) {
            return bmp;
        }

        ByteArrayOutputStream os = null;
        Bitmap ret = null;
        try {
            os = new ByteArrayOutputStream();
            bmp.compress(CompressFormat.JPEG, quality, os);
            byte[] buffer = os.toByteArray();
            // Decoding the compressed bytes yields a bitmap that carries the JPEG artefacts of the
            // chosen quality. If decoding returns null without throwing, null is returned rather
            // than the original.
            ret = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
        } catch (Exception e) {
            ret = bmp;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e1) {
                    ImLog.warn("has fail:"+e1.getMessage());
                }
            }
        }
        return ret;
    }

    public static Bitmap compressToSize(Bitmap bmp, int qq_common_callback_msg_image_length, boolean isPNG){
        // maxSize is in kilobytes, and 500 is used when the argument is zero or negative. bmp must
        // be non-null.
        int maxSize = qq_common_callback_msg_image_length > 0 ? qq_common_callback_msg_image_length : 500;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
            int options = 70;
            if (isPNG){
                bmp.compress(CompressFormat.PNG, 70, os);
            }else{
            bmp.compress(CompressFormat.JPEG, 70, os);
            }
            // Each retry re-encodes as JPEG whatever isPNG says, at quality 70, 60 and so on down
            // to 0, and stops once the size fits or options drops below 0. Sizes are compared
            // after integer division, so 500 KB plus 1023 bytes still counts as 500 and fits a
            // limit of 500.
            while (os.toByteArray().length / 1024 > maxSize && options >= 0) {
                os.reset();
                bmp.compress(CompressFormat.JPEG, options, os);
                options -= 10;
            }
            ByteArrayInputStream is = new ByteArrayInputStream(os.toByteArray());
            // The result is a newly decoded bitmap, not bmp, and it is null if the bytes can't be
            // decoded.
            return BitmapFactory.decodeStream(is, null, null);
    }

    public static Bitmap decodeFileSampled(String flFile, int reqLength){
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels, and the
        // sample factor is worked out from those values.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(flFile, opts);
        // This flag has to be cleared, or the second decode would also return no pixels.
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = calcInSampleSize(opts.outWidth,opts.outHeight,reqLength);
        return BitmapFactory.decodeFile(flFile,opts);
    }

    public static String saveScaledImage(Context context,String strPath,String strExtension,int reqLength, int dataLength){
        // strExtension must be non-null and is compared exactly, so only the lower-case ".png"
        // makes the first compression pass use PNG.
        boolean isPNG = strExtension.equals(".png");
        Bitmap bmp = decodeFileSampled(strPath,reqLength);
        if (bmp != null) {
            // If decoding failed, bmp stays null and saveJpegToDir then returns null.
            bmp = compressToSize(bmp,dataLength,isPNG);
        }

        String strFileName = System.currentTimeMillis()+strExtension;
        // The bitmap is always written as JPEG at quality 100, while the file name keeps
        // strExtension. The return value is the full cache path, or null.
        return saveJpegToDir(context,bmp,StorageUtils2.getCacheDirectory(context).getAbsolutePath()+ File.separator,strFileName);
    }

    public static Bitmap decodeFileScaled(String strPath, int reqLength){
        Bitmap bmp = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(strPath, opts);
        // The sample factor comes from the width alone: a 3000-wide image with reqLength 1000
        // gives 3. Widths below reqLength floor to 0 and are lifted to 1. Unlike calcInSampleSize,
        // this ignores the height.
        opts.inSampleSize = Math.max(1, (int) ((float) opts.outWidth / reqLength));
        opts.inJustDecodeBounds = false;
        bmp = BitmapFactory.decodeFile(strPath, opts);
        return bmp;
    }
    public static Bitmap rotateAndScale(Bitmap bm, int maxWidth, int orientationDegrees, boolean mirror) {
        if (bm == null || bm.isRecycled()) {
            return null;
        }
        Bitmap rotatedBitmap = null;

        Matrix matrix = new Matrix();
        // mirror only negates the angle (90 becomes -90). It does not flip the image.
        matrix.postRotate(mirror?(orientationDegrees * -1):orientationDegrees);

        if (bm.getWidth() > maxWidth) { // 要把图片显示的足够的窄.

            float widthRate = (float)maxWidth / (float)bm.getWidth();

            // heightRate reduces to maxWidth divided by the width, the same as widthRate, so the
            // scale is uniform. For example, 2000x1000 with maxWidth 500 scales both axes by 0.25.
            // The check uses the width before rotation, so a 90-degree result is 250x500.
            float heightRate = (float)(bm.getHeight()) * (float)maxWidth / (float)bm.getWidth() / (float)bm.getHeight();

            matrix.postScale(widthRate, heightRate);
        }

        try{
            // Any exception from createBitmap is swallowed and leaves null as the result, just as
            // a null or recycled input does.
            rotatedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        } catch (Exception e){

        }

        return rotatedBitmap;
    }

    public static Bitmap scaleDown(Bitmap bm, int maxWidth) {
        if (bm == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // This is the same uniform scale as rotateAndScale, but with no rotation. Bitmaps no wider
        // than maxWidth go through createBitmap with an identity matrix, and exceptions propagate
        // to the caller.
        if (bm.getWidth() > maxWidth) { // 要把图片显示的足够的窄.
            float widthRate = (float)maxWidth / (float)bm.getWidth();

            float heightRate = (float)(bm.getHeight()) * (float)maxWidth / (float)bm.getWidth() / (float)bm.getHeight();

            matrix.postScale(widthRate, heightRate);
        }
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    /**
     * Holder filled by getImageSize. Its fields stay 0 when nothing could be read.
     */
    public static class ImageSize2{
        public int width;//宽
        public int height;//高
        public double aspectRatio;//高宽比

    }

    public static int getRotationDegrees(String path){
        // Files with no orientation tag, or files that can't be read, give 0.
        return exifToDegrees(readExifOrientation(path));
    }

    public static int readExifOrientation(String iPath) {
        int orientation = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(iPath);
            // getting attributes of an image file
            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }catch (IOException e){
            ImLog.warn("has fail:"+e.getMessage());
        }
        // On IOException the value stays 0, and exifToDegrees maps that to 0 degrees. A file with
        // no tag yields ORIENTATION_NORMAL.
        return orientation;
    }

    /**
     * 读取高宽比例
     * @param strPath 本地图片目录或网络图片链接
     * @return double值 高宽比
     */
    public static double getAspectRatio(String strPath){
        // The ratio is computed in float and widened to double. A width of 0 gives Infinity or NaN
        // rather than an exception, because the division is in float.
        float rate = 0.0f;
        if(TextUtils.isEmpty(strPath))
            return 0;

        try{
            // For paths starting with "http" (which includes https), the ratio comes from the w
            // and h entries in the map from graph.parseParams. For example, w=400 and h=300 give
            // 0.75. Without both keys, or on a parse exception, 0 is returned.
            if(strPath.startsWith("http")){
                // 网络图片，如果存在w/h则进行比例预计
                Map<String, String> dicData = graph.parseParams(strPath);
                if(null != dicData && dicData.size() != 0){
                    if(dicData.containsKey("w") && dicData.containsKey("h")){
                        int width = Integer.parseInt(dicData.get("w"));
                        int height = Integer.parseInt(dicData.get("h"));
                        rate = height * 1.0f / width;
                    }
                }
            }
            else{
                BitmapFactory.Options option = new Options();
                option.inJustDecodeBounds = true;
                // Only the bounds are decoded, so no pixel memory is used. EXIF rotation is not
                // applied here, unlike in getImageSize.
                BitmapFactory.decodeFile(strPath, option);
                rate = option.outHeight * 1.0f / option.outWidth;
            }
        } catch (Exception e){
            ImLog.warn("has fail:"+e.getMessage());
        }

        return rate;
    }

    //计算缩放比例
    public static int calcInSampleSize(int width,int height,int reqLength){
        int size = 1;
        // The longer side is divided by reqLength using integer division: 4000x3000 with reqLength
        // 1080 gives 3. Square images match neither branch and get 1, as does any image whose
        // longer side is at most reqLength. The decoder may round the factor down to a power of
        // two.
        if (width > height && width > reqLength) {
            size = width / reqLength;
        } else if (width < height && height > reqLength) {
            size = height / reqLength;
        }
        // This catches non-positive quotients. For example, width 100 with reqLength -50 gives -2,
        // which becomes 1.
        if (size <= 0)
            size = 1;

        return size;
    }

    public static String saveJpegToDir(Context context, Bitmap bitmap, String strDir, String strFileName) {
        String strFilePath = null;
        Uri uri = null;
        if (bitmap != null) {
            // Returns null without writing when bitmap is null, when external storage isn't
            // mounted, or when the storage permission is missing.
            if (StorageUtils2.isExternalStorageMounted() && StorageUtils2.hasStoragePermission(context)) {
                BufferedOutputStream os = null;
                try {
                    if (TextUtils.isEmpty(strDir)) {
                        // An empty strDir falls back to an "images" folder under
                        // StorageUtils2.getFilesDirectory.
                        strDir = StorageUtils2.getFilesDirectory(context).getAbsolutePath() + File.separator + "images";
                    }

                    if (TextUtils.isEmpty(strFileName)) {
                        strFileName = System.currentTimeMillis() + ".jpg";
                    }
                    File file = new File(strDir);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // The two parts are joined with exactly one separator, whether or not strDir
                    // already ends with one.
                    if (strDir.endsWith(File.separator)) {
                        strFilePath = strDir + strFileName;
                    } else {
                        strFilePath = strDir + File.separator + strFileName;
                    }

                    File imgfile = new File(strFilePath);
                    if (!imgfile.exists()) {
                        imgfile.createNewFile();
                    }
                    os = new BufferedOutputStream(new FileOutputStream(imgfile));
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
                    if (imgfile.exists()) {
                        uri = Uri.fromFile(imgfile);
                        // The media-scanner broadcast lets the gallery index the new file.
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    }

                } catch (Exception e) {
                    ImLog.warn("has fail:"+e.getMessage());
                    strFilePath = null;
                } catch (Error e) {
                    // Errors such as OutOfMemoryError are caught as well, so any failure returns
                    // null instead of propagating.
                    ImLog.warn("has fail:"+e.getMessage());
                    strFilePath = null;
                } finally {
                    if (os != null) {
                        try {
                            os.close();
                        } catch (Exception e) {
                            ImLog.warn("has fail:"+e.getMessage());
                        }
                    }
                }
            }
        }
        return strFilePath;
    }

    public static Uri saveToGallery(Context context, Bitmap bmp, String strDir, String strFileName) {
        Uri uri = null;
        // The defaults are a KDImages folder under the public Pictures directory and a file name
        // made from the current time in milliseconds plus ".jpg".
        if (TextUtils.isEmpty(strDir)) {
            strDir = "KDImages";
        }
        if (TextUtils.isEmpty(strFileName)) {
            strFileName = System.currentTimeMillis() + ".jpg";
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, strFileName);
        values.put(MediaStore.Images.Media.DESCRIPTION, "This is an image");
        values.put(MediaStore.Images.Media.DISPLAY_NAME, strFileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        // From Android Q the row gets a RELATIVE_PATH, and MediaStore places the file. Before Q
        // the file is created at an absolute path in public Pictures, and that path is stored in
        // DATA.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + strDir);
        } else {
            String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + File.separator + strDir;
            FileUtil2.createFile(filePath, strFileName);
            values.put(MediaStore.Images.Media.DATA, filePath + File.separator + strFileName);
        }
        uri = PrivacyProxyResolver.Proxy.insert(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        // A null Uri from the insert makes writeBitmap return false, so this method then returns
        // null as well.
        boolean isSuccess = writeBitmap(context, bmp, uri);
        if (isSuccess) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // The scan broadcast is only needed before Q. From Q the MediaStore insert itself
                // registers the image.
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            }
        } else {
            uri = null;
        }
        return uri;
    }

    /**
     * target must be a path String or a Uri, and any other type leaves the stream null. The output
     * is always JPEG at quality 100.
     */
    public static boolean writeBitmap(Context context, Bitmap bmp, Object target) {
        boolean bSuccess = false;
        if (bmp != null && target != null) {
            CompressFormat format = CompressFormat.JPEG;
            OutputStream os = null;
            try {
                if (target instanceof String) {
                    os = new FileOutputStream((String) target);
                } else if (target instanceof Uri) {
                    os = context.getContentResolver().openOutputStream((Uri) target);
                }
                // Success means compress ran without throwing; its boolean result is not
                // consulted. The stream is closed in the finally block so the data reaches the
                // file or Uri.
                bmp.compress(format, 100, os);
                bSuccess = true;
            } catch (Exception e) {
                bSuccess = false;
                e.printStackTrace();
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bSuccess;
    }

    /**
     * 画圆形图
     * @param src
     * @return
     */
    public static Bitmap toCircle(Bitmap src) {
        // radius holds the full width. It sizes a square target and, halved, gives the circle's
        // centre and radius: width 200 gives a 200x200 bitmap with a radius-100 circle at
        // (100,100). A taller source shows only its top square.
        int radius = src.getWidth();
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // ARGB_8888 keeps alpha, so the area outside the disc stays transparent.
        Bitmap target = Bitmap.createBitmap(radius,radius,Config.ARGB_8888);

        Canvas canvas = new Canvas(target);
        int rTranslateX = radius/2;
        int rTranslateY = radius/2;
        int radiusTmp = radius/2;
        canvas.drawCircle(rTranslateX,rTranslateY,radiusTmp,paint);
        // SRC_IN keeps source pixels only where the circle was already drawn, which masks the
        // bitmap to a disc. This is why the circle must be drawn first.
        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        canvas.drawBitmap(src, 0f, 0f, paint);
        return target;
    }

    /**
     * 画圆形图片，并加白色边框
     * @param src
     * @param borderWidth
     * @return
     */
    public static Bitmap toCircleWithBorder(Bitmap src,int borderWidth) {
        int radius = src.getWidth();
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Bitmap target = Bitmap.createBitmap(radius,radius,Config.ARGB_8888);

        Canvas canvas = new Canvas(target);
        int rTranslateX = radius/2;
        int rTranslateY = radius/2;
        int radiusTmp = radius/2;
        canvas.drawCircle(rTranslateX,rTranslateY,radiusTmp,paint);
        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        canvas.drawBitmap(src, 0f, 0f, paint);

        if(borderWidth > 0){
            // An odd width is bumped to even so that borderWidth/2 is exact. For example, at
            // bitmap width 100 a border of 3 becomes 4, and the stroke centred on radius 48 covers
            // 46 to 50, staying inside the edge.
            if(borderWidth % 2 == 1) borderWidth += 1;
            paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xffffffff);
            paint.setStrokeWidth(borderWidth);
            canvas.drawCircle(radius/2,radius/2,radius/2-borderWidth/2,paint);
        }
        return target;
    }

    /**
     * 通过资源生成含有文字的Bitmap
     * @param text	显示的文字
     * @param resId	资源文件
     * @return	文字所显示的资源Bitmap
     */
    public static Bitmap createLabelBitmap(Context context, String text, int resId) {
        Bitmap button = null;
        Drawable drawable;
        drawable = context.getResources().getDrawable(resId);
        int labelTextSize = DensityUtil.dpToPx(context, 12.0F);
        int mOffsetX = DensityUtil.dpToPx(context, 4.0F);
        int mOffsetY = DensityUtil.dpToPx(context, 2.0F);
        int halfHeight = 0;
        int halfWidth = 0;

        Paint paint = new Paint();
        Typeface typeface = Typeface.create("normal", Typeface.NORMAL);
        paint.setTypeface(typeface);
        paint.setTextSize(labelTextSize);
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();

        // Despite their names, halfWidth and halfHeight hold the full text width and line height
        // (bottom minus top).
        halfWidth = (int)paint.measureText(text);
        halfHeight = fm.bottom - fm.top;

        // The bitmap is the text width plus three horizontal offsets by the text height plus two
        // vertical offsets. ARGB_8888 is used unless the drawable reports itself opaque, in which
        // case RGB_565 is used, which has no alpha.
        button = Bitmap.createBitmap(halfWidth + 3 * mOffsetX,
                2 * mOffsetY + halfHeight, drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
                        : Config.RGB_565);
        Canvas canvas = new Canvas(button);
        // The resource drawable is stretched over the whole bitmap as the label background.
        drawable.setBounds(0, 0, halfWidth + 3 * mOffsetX, 2 * mOffsetY + halfHeight);
        drawable.draw(canvas);
        paint.setColor(0xFFF53939);
        // The text starts one offset from the left, with its baseline at the line height minus
        // half the vertical offset.
        canvas.drawText(text, mOffsetX + 0, halfHeight - mOffsetY / 2, paint);
        return button;
    }

    public static ImageSize2 getImageSize(String strPath){
        ImageSize2 is = new ImageSize2();

        // An empty path returns the holder with every field at zero.
        if(TextUtils.isEmpty(strPath))
            return is;
        try{
            if(strPath.startsWith("http")){
                // 网络图片，如果存在w/h则进行比例预计
                Map<String, String> dicData = graph.parseParams(strPath);
                if(null != dicData && dicData.size() != 0){
                    if(dicData.containsKey("w") && dicData.containsKey("h")){
                        is.width = Integer.parseInt(dicData.get("w"));
                        is.height = Integer.parseInt(dicData.get("h"));
                        is.aspectRatio = is.height * 1.0f / is.width;
                    }
                }
            }
            else{
                BitmapFactory.Options option = new Options();
                option.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(strPath, option);
                int rotate = getRotationDegrees(strPath);
                // Width and height are swapped for 90 or 270 so the size matches the displayed
                // orientation. For example, a 4000x3000 file with a 90-degree tag reports
                // 3000x4000 and a ratio of about 1.33.
                if (rotate == 90 || rotate == 270) {
                    is.width = option.outHeight;
                    is.height= option.outWidth;
                    is.aspectRatio = is.height * 1.0f / is.width;
                }else {
                    is.width = option.outWidth;
                    is.height = option.outHeight;
                    is.aspectRatio = is.height * 1.0f / is.width;
                }
            }
        } catch (Exception e){
            ImLog.warn("getImageSize fail:"+e.getMessage());
        }

        return is;
    }

    public static int exifToDegrees(int exifOrientation) {
        // Only the three pure rotations map to degrees. Normal, undefined and the flip or
        // transpose orientations all return 0.
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) { return 90; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {  return 180; }
        else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {  return 270; }
        return 0;
    }

}
