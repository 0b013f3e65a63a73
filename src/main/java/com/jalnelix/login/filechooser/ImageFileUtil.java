/*
 * Turns a picked image into a smaller upright JPEG and manages the files around it.
 * compressImageToFile parses a file URI, decodes the image downsampled against the 800 pixel
 * MAX_SIZE bound, rotates it by its EXIF orientation, encodes it as JPEG at quality 80 and writes
 * the bytes to the target path. Other static helpers handle a kd_image_temp cache folder, remove
 * files along with their MediaStore rows, and save a bitmap to the system gallery.
 */
package com.jalnelix.login.filechooser;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.yl.lib.privacy_proxy.PrivacyProxyCall;
import com.yl.lib.privacy_proxy.PrivacyProxyResolver;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * 图片存储相关的工具集合
 */
public class ImageFileUtil {

    /**
     * 最大宽或者高的设定值
     */
    private static final int MAX_SIZE = 800;

    /**
     * 压缩原图并保存
     *
     * @param imgUri   原图地址
     * @param filePath 保存地址
     * @return 压缩后的图片文件
     */
    public static File compressImageToFile(Context mContext, String imgUri, String filePath) {

        // Stays null when the URI text cannot be parsed; the check below then returns null.
        File sourceFile = null;
        try {
            sourceFile = new File(new URI(imgUri).getPath());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        // A missing or zero-length source counts as failure: an empty file is deleted and any
        // MediaStore row for its path is removed, even if the file never existed.
        if (sourceFile == null || !sourceFile.exists() || sourceFile.length() <= 0) {
            if (sourceFile != null) {
                if (sourceFile.exists()) {
                    sourceFile.delete();
                }
                deleteMediaStoreImage(mContext, sourceFile.getPath());
            }
            return null;
        }

        String filePathStr = sourceFile.getAbsolutePath();

        Bitmap sourceBitmap = decodeSampledBitmap(filePathStr);
        if (sourceBitmap == null) {
            return null;
        }
        // With angle 0 the platform may return the immutable sourceBitmap itself, so the
        // isRecycled checks in the finally block stop that shared object from being recycled
        // twice.
        Bitmap exifBitmap = rotateBitmapByExif(filePathStr, sourceBitmap);

        // 压缩图片
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        exifBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        byte[] bytes = baos.toByteArray();

        try {
            // 写文件
            sourceFile = writeBytesToFile(bytes, filePath);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 立即回收图片资源
            if (exifBitmap != null && !exifBitmap.isRecycled()) {
                exifBitmap.recycle();
                exifBitmap = null;
            }
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
                sourceBitmap = null;
            }
        }
        return sourceFile;
    }

    /**
     * Orientation is read from the file on disk because a decoded bitmap carries no EXIF data.
     */
    private static Bitmap rotateBitmapByExif(String filePathStr, Bitmap sourceBitmap) {
        int angle = readExifRotation(filePathStr);
        return rotateBitmap(angle, sourceBitmap);
    }

    public static Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        System.out.println("angle2=" + angle);
        // For 90 or 270 the width and height swap, so a 600x800 bitmap comes back as 800x600.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static int readExifRotation(String filePathStr) {
        int angle = 0;
        try {
            // 获取图片信息
            ExifInterface exifInterface = new ExifInterface(filePathStr);
            // A missing tag falls back to ORIENTATION_NORMAL, and mirrored or transposed values
            // match no case, so both leave the angle at 0.
            int attributeInt = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (attributeInt) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return angle;
    }

    /**
     * 将字节数组写入文件
     *
     * @param byt      要写入的字节数组
     * @param filePath 保存文件的地址
     * @return 对应的文件，
     */
    public static File writeBytesToFile(byte[] byt, String filePath) {
        // Replaces any existing content at filePath and returns the File, or null when any step
        // throws, including the final close.
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        File file = null;
        try {

            file = new File(filePath);

            // Only a new file gets its parent made, and mkdir creates a single level, so a path
            // with a missing grandparent fails at createNewFile and yields null.
            if (!file.exists()) {
                file.getParentFile().mkdir();
                file.createNewFile();
            }
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(byt);
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    file = null;
                }
            }
        }
        return file;
    }

    /**
     * 解析内存中的图片
     */
    public static Bitmap decodeSampledBitmap(String path) {

        File file = new File(path);

        if (!file.exists()) {
            return null;
        }

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass fills only outWidth and outHeight, which are -1 for a file that is not an
        // image, so scal then stays 1.
        options.inJustDecodeBounds = true;
        options.inDither = false; /* 不进行图片抖动处理 */
        options.inPurgeable = true;
        options.inInputShareable = true; /* 设置图片可以被回收 */

        BitmapFactory.decodeFile(path, options);

        // Example: 2400x1800 gives widthRatio round(3.0)=3 and heightRatio round(2.25)=2, so scal
        // is 2 and the decode is 1200x900; the decoder rounds a factor down to a power of two, so
        // 3 samples like 2.
        int scal = 1;
        // Calculate inSampleSize
        if (options.outHeight > MAX_SIZE || options.outWidth > MAX_SIZE) {
            // Calculate ratios of height and width to requested height and width
            final int heightRatio = Math.round((float) options.outHeight / MAX_SIZE);
            final int widthRatio = Math.round((float) options.outWidth / MAX_SIZE);
            // Choose the smallest ratio as inSampleSize value
            scal = heightRatio < widthRatio ? heightRatio : widthRatio;

        }

        Log.i("scale", "scal =" + scal);
        options.inJustDecodeBounds = false;
        options.inSampleSize = scal;

        // Decode bitmap with inSampleSize set
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            // The RGB_565 copy takes 2 bytes per pixel instead of 4 and drops alpha; the false
            // flag makes it immutable.
            bitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
        }

        return bitmap;

    }

    /**
     * 创建目录
     *
     * @param path 目录路径
     */
    public static void ensureDirectory(String path) {
        // mkdirs also creates missing parents; its result is not checked, and the logs only say
        // whether the path existed.
        File file = new File(path);

        if (!file.exists()) {
            file.mkdirs();
            Log.e("file", "目录不存在  创建目录    ");
        } else {
            Log.e("file", "目录存在");
        }
    }

    /**
     * 获取图片的名字
     *
     * @param filePath 存储路径
     * @return 图片的名字
     */
    public static String getFileName(String filePath) {

        // Returns the text after the last slash: "/a/b.jpg" gives "b.jpg", "/a/" gives an empty
        // string and a path without a slash gives null.
        int lastIndexOf = filePath.lastIndexOf("/");

        if (lastIndexOf != -1) {
            return filePath.substring(lastIndexOf + 1, filePath.length());
        }
        return null;
    }

    /**
     * 删除图片
     *
     * @param filePath 存储路径
     */
    public static void deleteFile(String filePath) {
        if (TextUtils.isEmpty(filePath)) return;
        File file = new File(filePath);
        if (file.exists()) file.delete();
    }

    /**
     * 清除缓存文件夹中的图片
     */
    public static void deleteRecursively(Context context, File fileOrDirectory) {

        // Deletes each file and its MediaStore row but keeps every directory, the one passed in
        // included, so the folder tree remains.
        if (fileOrDirectory.exists()) {

            if (fileOrDirectory.isFile()) {
                fileOrDirectory.delete();
                deleteMediaStoreImage(context, fileOrDirectory.getPath());
            } else if (fileOrDirectory.isDirectory()) {
                for (File child : fileOrDirectory.listFiles()) {
                    deleteRecursively(context, child);
                }
            }
        }

    }

    /**
     * 删除媒体库中的图片
     */
    public static void deleteMediaStoreImage(Context context, String filePath) {
        // The DATA column must equal the given path exactly for the MediaStore row to be removed.
        if (context == null || TextUtils.isEmpty(filePath)) return;
        context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[]{filePath});
    }

    /**
     * 获取缓存目录
     */
    public static File getCacheImageDir(Context context) {
        // The child folder needs only mkdir because its parent, the external cache directory, is
        // created first when missing.
        if (context == null) return null;
        File parentDir = context.getExternalCacheDir();
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdir();
        }
        File cacheDir = new File(parentDir, "kd_image_temp");
        if (!cacheDir.exists()) {
            cacheDir.mkdir();
        }
        return cacheDir;
    }

    /**
     * 清理缓存
     */
    public static boolean clearImageCache(Context context) {
        try {
            // A null context throws here and yields false; otherwise the cache folder's files go
            // while the folder itself stays, and the result is true.
            File cacheDir = getCacheImageDir(context.getApplicationContext());
            deleteRecursively(context, cacheDir);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取外存路径
     */
    public static String getExternalStoragePath() {
        String externalPath = null;
        // 判断外存是否存在
        boolean existsExternalStorage = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

        if (existsExternalStorage) {
            externalPath = PrivacyProxyCall.Proxy.getExternalStorageDirectory().getAbsolutePath();
        }
        return externalPath;
    }


    /**
     * 获取文件绝对路径
     */
    private static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) return null;

        String result = null;
        // A null cursor becomes IllegalArgumentException, which saveBitmapToGallery does not
        // catch, so it reaches that method's caller.
        Cursor cursor = PrivacyProxyResolver.Proxy.query(context.getContentResolver(), uri, null, null, null, null);
        if (cursor == null) {
            throw new IllegalArgumentException("Query on " + uri + " returns null result.");
        }
        try {
            if ((cursor.moveToFirst())) {
                // Takes DATA from the first row; no rows gives null, and a missing column makes
                // getColumnIndexOrThrow throw.
                result = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } finally {
            cursor.close();
        }
        return result;
    }

    public static boolean saveBitmapToGallery(Context context, Bitmap bitmap) {
        if (context == null) {
            return false;
        }
        // 首先保存图片到本地相册，保存后获取绝对路径
        long time = System.currentTimeMillis();
        // The millisecond stamp names both the file and the gallery title; two saves in the same
        // millisecond share a file and the later one overwrites it.
        String fileName = "vendorshop_" + time + ".jpg";
        String dirStr = getExternalStoragePath() + File.separator + "vendorshop";
        File dir = new File(dirStr);
        if (!dir.exists()) {
            dir.mkdir();
        }
        File file = new File(dirStr, fileName);
        if (!file.exists()) { // 检查图片是否存在
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileOutputStream os = null;
        try {
            os = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            return false;
        }
        // 将本地相册图片插入至系统相册，返回 URL
        ContentResolver contentResolver = context.getContentResolver();
        try {
            // insertImage copies the file into MediaStore and returns the new content URI as a
            // string, or null.
            String url = MediaStore.Images.Media.insertImage(contentResolver, file.getAbsolutePath(), "vendorshop_" + time, "");
            if (url != null) {
                Uri uri = Uri.parse(url);
                String uriPath = getPathFromUri(context, uri);
                // When the gallery copy's path is known, that copy is scanned and the local file
                // deleted so one copy remains; otherwise the local file is scanned and kept, and
                // both branches return true.
                if (uriPath != null) {
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(uriPath))));
                    file.delete(); // 删除本地相册的图片
                    return true;
                }
            }
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
