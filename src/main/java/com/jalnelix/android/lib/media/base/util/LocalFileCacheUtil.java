/*
 * Keeps a process-wide map from a key (callers pass a file MD5) to a local file path. The map
 * holds at most 15 entries with least-recently-used eviction and is mirrored as JSON in the
 * wdb_video_path preferences. The singleton loads the map when created and reloads it when a
 * lookup finds it empty, and every put or remove writes it back. A put also prunes recorded mp4
 * files, deleting upload-folder videos not dated today. Static helpers build video and thumbnail
 * paths and size bitmaps.
 */
package com.jalnelix.android.lib.media.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.LruCache;

import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONObject;

public class LocalFileCacheUtil {

    private static volatile LocalFileCacheUtil instance;

    /**
     * Set once from the first getInstance call and used for every preference read and write.
     */
    private Context mContext;
    // 本地文件路径缓存
    private volatile LruCache<String, String> localFileCache;

    /**
     * Entry cap of the LruCache; past 15 paths the least recently used key is evicted, and
     * saveFileCache then persists only the survivors.
     */
    public static final int MAX_SIZE = 15;

    public static final String TAG = "LocalFileCacheUtil";

    public static final String THUMB_DEFAULT_SAVE_FOLDER = "thumb";
    public static final String VIDEO_DEFAULT_SAVE_FOLDER = "wdvideo";

    public static final String VIDEO_UPLOAD_SAVE_FOLDER = "upload";

    private LocalFileCacheUtil(Context context) {
        mContext = context;
        loadDataFromCache();
    }

    /**
     * Double-checked locking on the volatile field. The re-check inside the lock stops two threads
     * from both constructing. The Context passed by later calls is ignored.
     */
    public static LocalFileCacheUtil getInstance(Context context) {
        if (instance != null) {
            return instance;
        }

        synchronized (LocalFileCacheUtil.class) {
            if (instance == null) {
                instance = new LocalFileCacheUtil(context);
            }
            return instance;
        }
    }

    /**
     * Returns "" for an empty key and null for an unknown one. An empty map triggers a reload
     * first, so entries saved by an earlier process become visible; a read also marks the entry as
     * recently used.
     */
    public String getFilePath(String key) {

        if (TextUtils.isEmpty(key)) {
            return "";
        }

        if (localFileCache.size() == 0) {
            loadDataFromCache();
        }

        return localFileCache.get(key);
    }

    public boolean putFilePath(String fileMd5, String filePath) {

        if (TextUtils.isEmpty(fileMd5) || TextUtils.isEmpty(filePath)) {
            return false;
        }

        // LruCache.put returns the previous value, so the result is true only when the key already
        // had a non-empty path, and false for a new key.
        boolean result = !TextUtils.isEmpty(localFileCache.put(fileMd5, filePath));

        saveFileCache();

        // Pruning runs on every successful put, so old recordings are cleared as new paths are
        // recorded.
        clearCacheFile();

        return result;
    }

    public void removeFilePath(String fileMd5) {
        if (TextUtils.isEmpty(fileMd5)) {
            return;
        }
        // The removal is written to preferences at once, including when the cache becomes empty.
        localFileCache.remove(fileMd5);
        saveFileCache();
        // saveFileCache returns early on an empty map, so without this write the last removed
        // entry would stay in preferences and come back on the next reload.
        if (localFileCache.size() == 0 && mContext != null) {
            mContext.getSharedPreferences("wdb_video_path", Context.MODE_PRIVATE).edit().putString("path", "{}").commit();
        }
    }

    /**
     * 清理缓存文件
     */
    public void clearCacheFile() {
        try {

            // 清理录相缓存
            FileUtils2.deleteFilesWithSuffix(PrivacyProxyCall.Proxy.getExternalStorageDirectory()
                                                                               + File.separator + "txrtmp", "mp4");

            // 清理过期的视频
            String uploadPath = generateVideoPath(VIDEO_UPLOAD_SAVE_FOLDER);

            // Only plain files directly in the upload folder are checked. A missing folder, or a
            // file at that path, ends the cleanup early, and any exception is printed rather than
            // thrown.
            File file = new File(uploadPath);
            if (!file.exists()) {
                return;
            }

            if (file.isFile()) {
                return;
            }

            if (!file.isDirectory()) {
                return;
            }

            File[] files = file.listFiles();

            if (files != null) {
                for (File f : files) {
                    if (!f.isFile()) {
                        continue;
                    }

                    if (!f.exists()) {
                        continue;
                    }

                    if (f.isDirectory()) {
                        continue;
                    }

                    if (shouldDelete(f, "mp4")) {
                        f.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the second underscore-separated part of the absolute path. For
     * wdVideo_<yyyyMMdd>_<HHmmss>.mp4 in a path with no other underscore, that part is the date,
     * and the file is deleted when it differs from today. A path without an underscore throws
     * inside the try and the file is kept.
     */
    private boolean shouldDelete(File file, String extension) {
        String filePath = file.getAbsolutePath();
        if (filePath.endsWith(extension)) {

            try {
                String timeStamp = filePath.split("_")[1];

                Date date = new Date();
                final SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
                String today = sf.format(date);
                if (!today.equals(timeStamp)) {
                    return true;
                }
            } catch (Exception e) {

            }
        }

        return false;
    }

    /**
     * With nothing stored and no map yet, starts empty. Otherwise a fresh map replaces the old one
     * and is filled from the JSON in key order. If nothing is stored but a map exists, parsing the
     * empty string throws, is caught, and leaves the map empty.
     */
    private void loadDataFromCache() {
        SharedPreferences preferences = mContext.getSharedPreferences("wdb_video_path", Context.MODE_PRIVATE);
        String json = preferences.getString("path", "");

        if (TextUtils.isEmpty(json) && localFileCache == null) {
            localFileCache = new LruCache<>(MAX_SIZE);
            return;
        } else {
            localFileCache = new LruCache<>(MAX_SIZE);
            try {
                JSONObject jsonObject = new JSONObject(json);

                Iterator<String> keys = jsonObject.keys();
                if (keys == null) {
                    return;
                }

                while (keys.hasNext()) {
                    String key = keys.next();
                    localFileCache.put(key, jsonObject.getString(key));
                }
                DebugLogger.logDebugWithTag(TAG, "loadDataFromCache__" + localFileCache.snapshot().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Writes the whole map as a JSON object plus a last_path_time stamp with a synchronous commit;
     * an empty map or a missing Context writes nothing.
     */
    public void saveFileCache() {

        if (mContext == null) {
            return;
        }

        if (localFileCache.size() == 0) {
            return;
        }

        SharedPreferences preferences = mContext.getSharedPreferences("wdb_video_path", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        try {
            JSONObject object = new JSONObject(localFileCache.snapshot());
            DebugLogger.logDebugWithTag(TAG, "saveFileCache__" + object.toString());

            editor.putString("path", object.toString());
            editor.putLong("last_path_time", System.currentTimeMillis());

        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.commit();
    }

    // 生成视频文件存储路径
    public static String generateVideoPath(String folder) {

        // Only builds <external storage>/wdvideo[/folder]; nothing is created, and a null or empty
        // folder gives the base folder.
        String path = PrivacyProxyCall.Proxy.getExternalStorageDirectory() + File.separator + VIDEO_DEFAULT_SAVE_FOLDER;

        if (!TextUtils.isEmpty(folder)) {
            path = path + File.separator + folder;

        }
        return path;
    }

    // 生成视频文件名称
    public static String generateVideoFileName() {
        // 指定保存路径
        String defaultVideoSavePath = generateVideoPath(null);
        // 创建文件夹
        File vFile = new File(defaultVideoSavePath);
        if (!vFile.exists()) {
            vFile.mkdirs();
        }

        // 生成视频文件名称
        String currentTimeMillis = String.valueOf(System.currentTimeMillis() / 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");

        // Seconds plus 000 drops the milliseconds, so two calls within the same second return the
        // same path.
        String timeRecordStr = sdf.format(new Date(Long.valueOf(currentTimeMillis + "000")));
        String fileName = String.format("wdVideo_%s.mp4", timeRecordStr);
        return vFile + "/" + fileName;
    }

    // 生成上传视频文件名称
    public static String generateUploadVideoFileName() {
        // 指定保存路径
        String defaultVideoSavePath = generateVideoPath(VIDEO_UPLOAD_SAVE_FOLDER);
        // 创建文件夹
        File vFile = new File(defaultVideoSavePath);
        if (!vFile.exists()) {
            vFile.mkdirs();
        }

        // 生成视频文件名称
        String currentTimeMillis = String.valueOf(System.currentTimeMillis() / 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // Same name format as generateVideoFileName, which shouldDelete relies on to read the date
        // part during cleanup.
        String timeRecordStr = sdf.format(new Date(Long.valueOf(currentTimeMillis + "000")));
        String fileName = String.format("wdVideo_%s.mp4", timeRecordStr);
        return vFile + "/" + fileName;
    }


    // 生成缩略图文件路径
    public static String generateThumbFilePath() {
        // Thumbnail folder path under wdvideo; it is not created here.
        return generateVideoPath(null) + File.separator + THUMB_DEFAULT_SAVE_FOLDER;
    }


    // 生成缩略图文件名字
    public static String generateThumbFileName(String path) {
        // For clip.mp4 this yields clip.jpg; with no dot after the last separator only .jpg is
        // returned.
        String fileName = "";
        int separatorIndex = path.lastIndexOf(File.separator);
        int dotIndex = path.lastIndexOf(".");
        if (dotIndex > separatorIndex) {
            fileName = path.substring(Math.max(separatorIndex, 0), dotIndex);
        }
        fileName = fileName + ".jpg";
        return fileName;
    }


    // 获取图片相关参数
    public static int[] getSize(String pathname) {
        // An empty path returns {0, 0}. Otherwise only the bounds are decoded, and a file that
        // cannot be decoded leaves both values at -1.
        if (TextUtils.isEmpty(pathname)) {
            return new int[2];
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathname, options);

        return new int[]{options.outWidth, options.outHeight};
    }


    // 获取图片缩略图
    public static Bitmap decodeSampledBitmapFromFile(String pathName, int reqWidth, int reqHeight) {

        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels, and
        // calculateInSampleSize needs those values.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);

        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, options);

        return bitmap;
    }


    // 计算采样率 inSampleSize
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        // Example: a 4000x3000 image with a 1000x1000 target gives width ratio 4 and height ratio
        // 3, so 3 is returned, which the decoder rounds down to the power of two 2. Images already
        // within the target keep 1.
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高一定都会大于等于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }


    // 缩放图片
    public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
        // Scales each axis on its own to exactly newWidth by newHeight, so the aspect ratio is not
        // kept: 200x100 to 100x100 uses factors 0.5 and 1.0. Filtering is on and the source bitmap
        // is left as is.
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }

}
