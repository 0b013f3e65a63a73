/*
 * Resolves, creates and names the storage folders used by the media SDK, and turns files into Uris
 * that can be shared. Most folders hang off getSdkCacheDir. That method prefers the app's files
 * directory when SdkContext holds a Context and otherwise falls back to getCacheRootDir. Each
 * subfolder getter builds on it and makes its folder on demand. Path builders add timestamped file
 * names to those folders. Uri builders give a plain file Uri below Android Q and a MediaStore
 * entry from Q on. The delete helpers remove a file only when its path starts with one of the
 * SDK's own cache folders.
 */
package com.jalnelix.android.lib.media.base.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.util.MediaFileCompatUtil;
import com.jalnelix.android.lib.media.base.SdkContext;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;
import com.yl.lib.privacy_proxy.PrivacyProxyResolver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CreateFileManager {

    private static final String TAG = "CreateFileManager";

    public static final String GIF_COMPRESSED_PREFIX = "WDGIFCompressed_";

    public static final String COMPRESSED_PREFIX = "WDCompressed_";

    private static final String QUALATOR_DIR = "qualator";
    /**
     * Used under two roots: getMaterialDir puts it under getCacheRootDir and getMaterialFile under
     * getSdkCacheDir, so the two can point to different folders.
     */
    public static final String MATERIAL_DIR = "vd_auto_material";
    private static final String SDK_CACHE_DIR = "create_SDK_cache";
    private static final String DRAFT_DIR = "draft";
    private static final String THUMBNAIL_DIR = "thumbnail";
    private static final String IMAGEBOX_DIR = "imagebox";
    private static final String VIDEOBOX_DIR = "videobox";
    private static final String VIDEOCOVER_DIR = "videocover";

    public static final String DOWNLOAD_DIR = "download";

    public static final String VIDEO_UPLOAD_DIR = "videoupload";

    private static final String COPY_DIR = "copy";

    private static final String ANDROID_DIR = "Android";
    private static final String DATA_DIR = "data";
    private static final String CACHE_DIR = "cache";
    private static final String FILES_DIR = "files";
    /**
     * Package name used to build the Android/data/.../cache and data/.../cache fallback paths in
     * getCacheRootDir when no Context is available.
     */
    public static final String APP_PACKAGE = "com.fenvolin.qualator.buyer";

    /**
     * 获取缓存根目录，有Context时使用应用专属缓存目录
     */
    public static String getCacheRootDir() {
        // With a Context the app's own cache directory wins; the hand-built paths below are only
        // used when SdkContext has none.
        if (SdkContext.getContext() != null) {
            return getAppCacheDir(SdkContext.getContext());
        } else {
            // Without a Context the path is built by hand as <external
            // root>/Android/data/com.fenvolin.qualator.buyer/cache and created if absent.
            if (isExternalStorageMounted()) {
                //使用file路径，需要SDCard权限
                File dir = new File(PrivacyProxyCall.Proxy.getExternalStorageDirectory(), ANDROID_DIR + File.separator + DATA_DIR + File.separator + APP_PACKAGE + File.separator + CACHE_DIR);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                return dir.getAbsolutePath();
            } else {
                // When external storage is not mounted, the path is built under the system data
                // directory and returned without being created or checked, so the folder may not
                // exist.
                return Environment.getDataDirectory().getAbsolutePath() + File.separator + DATA_DIR + File.separator + APP_PACKAGE + File.separator + CACHE_DIR;
            }
        }
    }


    /**
     * 获取应用专属缓存目录
     */
    public static String getAppCacheDir(Context context) {
        // getExternalCacheDir can return null when the external cache is unavailable; the
        // resulting NullPointerException is caught and the internal cache directory is used
        // instead.
        if (isExternalStorageMounted()) {
            try {
                //存放在外置存储上
                return context.getExternalCacheDir().getAbsolutePath();
            } catch (NullPointerException e) {
                //存放在手机内置存储
                return context.getCacheDir().getAbsolutePath();
            }
        }
        //存放在手机内置存储
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * 获取APP专属文件目录
     */
    public static String getFilesRootDir(Context context) {
        // Prefers getExternalFilesDir(null). A null result throws inside the try and, like any
        // other exception, falls through to the internal files directory, as does a failed mkdirs.
        if (isExternalStorageMounted()) {
            try {
                File dir = context.getExternalFilesDir(null);
                if (!dir.exists()) {
                    if (dir.mkdirs()) {
                        return dir.getAbsolutePath();
                    } else {
                        return context.getFilesDir().getAbsolutePath();
                    }
                } else {
                    return dir.getAbsolutePath();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * SDK缓存目录，有Context时放在APP专属文件目录下，否则放在缓存根目录下
     */
    public static String getSdkCacheDir() {
        // With a Context, create_SDK_cache sits under getFilesRootDir and is returned even if
        // mkdirs failed; the debug log only runs when DebugConfig2 is enabled.
        Context context = SdkContext.getContext();
        if (context != null) {
            File rootDir = new File(getFilesRootDir(context));
            if (rootDir.exists() && rootDir.isDirectory()) {
                File file = new File(rootDir, SDK_CACHE_DIR);
                if (!file.exists()) {
                    file.mkdirs();
                }
                if (DebugConfig2.isEnabled()) {
                    Log.i(TAG, " create sdk cache dir: " + file.getAbsolutePath());
                }
                return file.getAbsolutePath();
            }
        }

        // Reached when there is no Context or the files root is not a directory. Here the
        // subfolder is checked after creation, and if it still is not a directory the cache root
        // itself is returned.
        File rootDir = new File(getCacheRootDir());
        File file = new File(rootDir, SDK_CACHE_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (file.exists() && file.isDirectory()) {
            Log.i("ContextCreate", " draft cached dir: " + file.getAbsolutePath());
            return file.getAbsolutePath();
        } else {
            return rootDir.getAbsolutePath();
        }
    }

    /**
     * 图文工具，存放压缩图片
     */
    public static String getImageBoxDir() {
        // Like every subfolder getter below, this calls getSdkCacheDir on each call, creates the
        // subfolder if needed and returns null when it could not be made a directory, so callers
        // must handle null.
        File file = new File(getSdkCacheDir(), IMAGEBOX_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (file.exists() && file.isDirectory()) {
            return file.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * 图文工具，存放草稿
     */
    public static String getDraftDir() {
        File file = new File(getSdkCacheDir(), DRAFT_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (file.exists() && file.isDirectory()) {
            return file.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * 图文工具，存放缩略图
     */
    public static String getThumbnailDir() {
        File file = new File(getSdkCacheDir(), THUMBNAIL_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (file.exists() && file.isDirectory()) {
            return file.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * 视频工具，存放视频
     */
    public static String getVideoBoxDir() {
        File file = new File(getSdkCacheDir(), VIDEOBOX_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (file.exists() && file.isDirectory()) {
            return file.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * 视频工具，存放封面
     */
    public static String getVideoCoverDir() {
        File file = new File(getSdkCacheDir(), VIDEOCOVER_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (file.exists() && file.isDirectory()) {
            return file.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * 下载目录
     */
    public static String getDownloadDir() {
        File file = new File(getSdkCacheDir(), DOWNLOAD_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (file.exists() && file.isDirectory()) {
            return file.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * Folder for upload copies of videos; createVideoUploadPath names files in it and
     * deleteVideoCacheFile removes them.
     */
    public static String getVideoUploadDir() {
        File file = new File(getSdkCacheDir(), VIDEO_UPLOAD_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (file.exists() && file.isDirectory()) {
            return file.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * 复制目录
     */
    public static String getCopyDir() {
        File file = new File(getSdkCacheDir(), COPY_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (file.exists() && file.isDirectory()) {
            return file.getAbsolutePath();
        } else {
            return null;
        }
    }

    /**
     * 素材存放的根目录
     */
    public static String getMaterialDir() {
        // Unlike the other folder getters this sits under getCacheRootDir, not getSdkCacheDir, and
        // returns the path even if mkdirs failed.
        File file = new File(getCacheRootDir(), MATERIAL_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * 通过url获取文件名
     */
    public static String getJpgFileName(String url) {
        String fileName = "";
        int suffixPos = url.lastIndexOf(".");
        int prefixPos = url.lastIndexOf(File.separator) + 1;
        if (suffixPos >= prefixPos) {
            fileName = url.substring(prefixPos, suffixPos);
        }
        fileName += ".jpg";
        return fileName;
    }

    /**
     * 创建一张用于存放压缩图片的文件路径
     */
    public static String createCompressedImagePath(String baseDir) {
        // Gives imagebox/WDCompressed_<millis>_ followed by the argument, which becomes the tail
        // of the file name; two calls in the same millisecond with the same argument collide.
        return getImageBoxDir() + File.separator + COMPRESSED_PREFIX + System.currentTimeMillis() + "_" + baseDir;
    }

    /**
     * 创建压缩gif的文件路径
     */
    public static String createCompressedGifPath(String baseDir) {
        return getImageBoxDir() + File.separator + GIF_COMPRESSED_PREFIX + System.currentTimeMillis() + "_" + baseDir;
    }

    /**
     * 创建一张用于存放缩略图的文件路径
     */
    public static String createThumbnailPath(String baseDir) {
        return getThumbnailDir() + File.separator + "thumbnail_" + System.currentTimeMillis() + "_" + baseDir;
    }


    /**
     * 获取视频文件
     */
    public static String createVideoPath() {
        String videoPath = getVideoBoxDir();
        // Dividing by 1000 and appending "000" rounds the time down to whole seconds, e.g. 1234567
        // ms becomes 1234000. Two calls within the same second therefore produce the same name.
        long currentTime = System.currentTimeMillis() / 1000;
        String timespan = currentTime + "000";
        // The pattern uses the default locale and time zone and yields names like
        // wdVideo_yyyyMMdd_HHmmss.mp4; the name is joined with "/" rather than File.separator.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStr = dateFormat.format(new Date(Long.valueOf(timespan)));
        String videoName = String.format("wdVideo_%s.mp4", timeStr);
        videoPath += "/" + videoName;
        return videoPath;
    }

    /**
     * 创建视频的content uri
     *
     * @param file 视频文件
     */
    public static Uri createVideoUri(File file) {
        // The generated name is used only below Android Q, where it becomes a file Uri in the
        // public Movies folder; the file argument is read only in the Q branch.
        long currentTime = System.currentTimeMillis() / 1000;
        String timespan = currentTime + "000";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStr = dateFormat.format(new Date(Long.valueOf(timespan)));
        String videoName = String.format("wdVideo_%s.mp4", timeStr);
        Uri uri = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File outputMediaFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            uri = Uri.fromFile(new File(outputMediaFile + File.separator + videoName));
        } else {

            // From Android Q on, a MediaStore video row is inserted under Movies using the given
            // file's name and length. This needs SdkContext to hold a Context, and the insert's
            // result is returned as is.
            ContentResolver resolver = SdkContext.getContext().getContentResolver();
            ContentValues values = new ContentValues();
            // DATE_ADDED and DATE_MODIFIED are stored in seconds while DATE_TAKEN gets
            // milliseconds, as MediaStore expects for these columns.
            long timeStamp = System.currentTimeMillis() / 1000;
            values.put(MediaStore.Video.VideoColumns.TITLE, file.getName());
            values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, file.getName());
            values.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, timeStamp);
            values.put(MediaStore.Video.VideoColumns.DATE_ADDED, timeStamp);
            values.put(MediaStore.Video.VideoColumns.SIZE, file.length());
            values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, System.currentTimeMillis());
            values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
            values.put(MediaStore.Video.VideoColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);

            uri = PrivacyProxyResolver.Proxy.insert(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        }
        return uri;
    }


    /**
     * 创建图片的content uri
     */
    public static Uri createImageUri(String picPath) {
        Uri uri = null;
        // Below Android Q the argument is treated as a name relative to the public Pictures
        // folder; from Q on it is passed to MediaFileCompatUtil with the SdkContext Context.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File outputMediaFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            uri = Uri.fromFile(new File(outputMediaFile + File.separator + picPath));
        } else {
            uri = MediaFileCompatUtil.Create.createImageContentUriInPictures(SdkContext.getContext(), picPath);
        }
        return uri;
    }


    /**
     * 获取视频上传文件路径
     */
    public static String createVideoUploadPath() {
        // Same second-rounded naming as createVideoPath, placed in the video upload folder instead
        // of the video box.
        String videoPath = getVideoUploadDir();
        long currentTime = System.currentTimeMillis() / 1000;
        String timespan = currentTime + "000";
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String timeStr = dateFormat.format(new Date(Long.valueOf(timespan)));
        String videoName = String.format("wdVideo_%s.mp4", timeStr);
        videoPath += "/" + videoName;
        return videoPath;
    }

    /**
     * 永久素材使用的文件生成方式
     */
    public static File getMaterialFile(String folderName, String fileName) {
        // Builds <sdk cache>/vd_auto_material/<folderName>/<fileName>, creating both folders but
        // not the file itself.
        File materialDir = new File(getSdkCacheDir(), MATERIAL_DIR);
        materialDir.mkdirs();
        File folderFile = new File(materialDir, folderName);
        if (!folderFile.exists()) {
            folderFile.mkdirs();
        }
        return new File(folderFile, fileName);
    }

    public static String getMoviesQualatorDir() {
        // Only builds the path to the qualator folder in the public Movies directory; nothing is
        // created.
        String dir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath()
                + File.separator + QUALATOR_DIR;
        return dir;

    }

    public static void deleteVideoCacheFile(String videoPath) {
        // Empty or null paths are ignored. A file is deleted only when its path begins with the
        // video box or video upload folder; both getters run on each call and may create their
        // folders.
        if (!TextUtils.isEmpty(videoPath)) {
            if (videoPath.startsWith(getVideoBoxDir()) || videoPath.startsWith(getVideoUploadDir())) {
                Log.i(TAG, " deleteVideoCacheFile path : " + videoPath);
                File file = new File(videoPath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    public static void deleteImageCacheFile(String imagePath) {
        if (!TextUtils.isEmpty(imagePath)) {
            // Same prefix rule for images: only files under the image box or video cover folder
            // are deleted.
            if (imagePath.startsWith(getImageBoxDir()) || imagePath.startsWith(getVideoCoverDir())) {
                Log.i(TAG, " deleteImageCacheFile path : " + imagePath);
                File file = new File(imagePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    public static void deleteThumbnailCacheFile(String imagePath) {
        if (!TextUtils.isEmpty(imagePath)) {
            // Only thumbnails under the thumbnail folder are removed; unlike the two methods
            // above, it logs only when the file actually exists.
            if (imagePath.startsWith(getThumbnailDir())) {
                File file = new File(imagePath);
                if (file.exists()) {
                    Log.i(TAG, " deleteThumbnailCacheFile path : " + imagePath);
                    file.delete();
                }
            }
        }
    }


    private static boolean isExternalStorageMounted() {
        //返回外部存储设备的当前状态
        String externalStorageState = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts; a read-only mount or any other state sends callers to
        // internal storage.
        if (TextUtils.equals(externalStorageState, Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
}
