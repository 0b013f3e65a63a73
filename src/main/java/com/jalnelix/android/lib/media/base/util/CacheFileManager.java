/*
 * Builds and creates the on-disk folders this media library writes to, makes time-stamped file
 * names inside them, and deletes files only when they lie inside those folders. Most folders hang
 * off getSdkCachePath. That method prefers the app's files directory (the external one when
 * storage is mounted) and falls back to getCacheRootPath. The folder getters create their folder
 * on demand, so calling one has a disk side effect. The content-URI helpers branch on Android 10:
 * older releases get plain file URIs in the public Movies or Pictures folders, and newer ones go
 * through MediaStore.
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

import framework.util2.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CacheFileManager {

    private static final String TAG = "CreateFileManager";
    private static final String APP_MOVIES_FOLDER = "shopapp";

    /**
     * Parent of the image, video, draft, thumbnail, download, upload, copy and life-box folders
     * below; getSdkCachePath creates it.
     */
    private static final String SDK_CACHE_FOLDER = "create_SDK_cache";
    private static final String LIFE_BOX_DOWNLOAD_FOLDER = "life_box_download";
    private static final String LIFE_BOX_CACHE_FOLDER = "life_box_cache";
    private static final String DRAFT_FOLDER = "draft";
    private static final String THUMBNAIL_FOLDER = "thumbnail";
    private static final String IMAGE_BOX_FOLDER = "imagebox";
    private static final String VIDEO_BOX_FOLDER = "videobox";
    private static final String VIDEO_COVER_FOLDER = "videocover";
    private static final String COPY_FOLDER = "copy";
    private static final String ANDROID_FOLDER = "Android";
    private static final String DATA_FOLDER = "data";
    private static final String CACHE_FOLDER = "cache";
    private static final String FILES_FOLDER = "files";
    /**
     * Put in front of a millisecond timestamp and the source name, giving names such as
     * WDCompressed_<millis>_photo.jpg.
     */
    public static final String COMPRESSED_IMAGE_PREFIX = "WDCompressed_";
    public static final String COMPRESSED_GIF_PREFIX = "WDGIFCompressed_";
    public static final String AUTO_MATERIAL_FOLDER = "vd_auto_material";
    public static final String VIDEO_UPLOAD_FOLDER = "videoupload";
    public static final String DOWNLOAD_FOLDER = "download";
    public static final String APP_PACKAGE_NAME = "com.example.shopapp.buyer";


    /**
     * With a Context this is the app cache directory from getCacheDirPath. Without one it builds
     * Android/data/<package>/cache under external storage and creates it. If storage is not
     * mounted it returns a path under the system data directory without creating it.
     */
    public static String getCacheRootPath() {
        if (SdkContext.getContext() != null) {
            return getCacheDirPath(SdkContext.getContext());
        }
        if (isExternalStorageMounted()) {
            File file = new File(PrivacyProxyCall.Proxy.getExternalStorageDirectory(), ANDROID_FOLDER + File.separator + DATA_FOLDER + File.separator + APP_PACKAGE_NAME + File.separator + CACHE_FOLDER);
            if (!file.exists()) {
                file.mkdirs();
            }
            return file.getAbsolutePath();
        }
        return Environment.getDataDirectory().getAbsolutePath() + File.separator + DATA_FOLDER + File.separator + APP_PACKAGE_NAME + File.separator + CACHE_FOLDER;
    }

    public static String getCacheDirPath(Context context) {
        if (isExternalStorageMounted()) {
            try {
                // getExternalCacheDir can return null when storage is unavailable, and the
                // NullPointerException from that call is what routes to the internal cache here.
                return context.getExternalCacheDir().getAbsolutePath();
            } catch (NullPointerException ignored) {
                return context.getCacheDir().getAbsolutePath();
            }
        }
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * Uses the external files directory when storage is mounted, creating it if needed. If
     * creation fails or any call throws, including on a null directory, it falls back to the
     * internal files directory.
     */
    public static String getFilesDirPath(Context context) {
        if (isExternalStorageMounted()) {
            try {
                File externalFilesDir = context.getExternalFilesDir(null);
                if (!externalFilesDir.exists()) {
                    if (externalFilesDir.mkdirs()) {
                        return externalFilesDir.getAbsolutePath();
                    }
                    return context.getFilesDir().getAbsolutePath();
                }
                return externalFilesDir.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * With a Context whose files directory exists, returns create_SDK_cache inside it. Otherwise,
     * or with no Context, it uses create_SDK_cache under the cache root. If that folder cannot be
     * made it returns the cache root itself, so callers still get a parent folder.
     */
    public static String getSdkCachePath() {
        File file;
        Context context = SdkContext.getContext();
        if (context != null) {
            File filesDir = new File(getFilesDirPath(context));
            if (filesDir.exists() && filesDir.isDirectory()) {
                File sdkCacheDir = new File(filesDir, SDK_CACHE_FOLDER);
                if (!sdkCacheDir.exists()) {
                    sdkCacheDir.mkdirs();
                }
                if (DebugUtils.isDebugEnabled()) {
                    Log.i("CreateFileManager", " create sdk cache dir: " + sdkCacheDir.getAbsolutePath());
                }
                return sdkCacheDir.getAbsolutePath();
            }
        }
        // 无可用 Context 时退回到缓存根目录
        File cacheRoot = new File(getCacheRootPath());
        File cacheDir = new File(cacheRoot, SDK_CACHE_FOLDER);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        if (cacheDir.exists() && cacheDir.isDirectory()) {
            Log.i("ContextCreate", " draft cached dir: " + cacheDir.getAbsolutePath());
            file = cacheDir;
        } else {
            file = cacheRoot;
        }
        return file.getAbsolutePath();
    }

    /**
     * Same pattern as the other folder getters: create the folder on demand, then return its path
     * only if it now exists as a directory, else null, so callers must handle null when storage
     * cannot be written.
     */
    public static String getImageBoxPath() {
        File file = new File(getSdkCachePath(), "imagebox");
        if (!file.exists()) {
            file.mkdirs();
        }
        if (file.exists() && file.isDirectory()) {
            return file.getAbsolutePath();
        }
        return null;
    }

    public static String getDraftPath() {
        File file = new File(getSdkCachePath(), "draft");
        if (!file.exists()) {
            file.mkdirs();
        }
        if (file.exists() && file.isDirectory()) {
            return file.getAbsolutePath();
        }
        return null;
    }

    public static String getLifeBoxDownloadPath() {
        File file = new File(getSdkCachePath(), LIFE_BOX_DOWNLOAD_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (file.exists() && file.isDirectory()) {
            return file.getAbsolutePath();
        }
        return null;
    }

    public static String getLifeBoxCachePath() {
        File file = new File(getSdkCachePath(), LIFE_BOX_CACHE_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (file.exists() && file.isDirectory()) {
            return file.getAbsolutePath();
        }
        return null;
    }

    public static boolean clearLifeBoxCache() {
        File file = new File(getSdkCachePath(), LIFE_BOX_CACHE_FOLDER);
        if (file.exists()) {
            // File.delete removes a directory only when it is empty, so its contents are removed
            // first.
            return FileUtils.deleteFile(file);
        }
        return false;
    }

    public static String getThumbnailPath() {
        File file = new File(getSdkCachePath(), "thumbnail");
        if (!file.exists()) {
            file.mkdirs();
        }
        if (file.exists() && file.isDirectory()) {
            return file.getAbsolutePath();
        }
        return null;
    }

    public static String getVideoBoxPath() {
        File file = new File(getSdkCachePath(), VIDEO_BOX_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (file.exists() && file.isDirectory()) {
            return file.getAbsolutePath();
        }
        return null;
    }

    public static String getVideoCoverPath() {
        File file = new File(getSdkCachePath(), "videocover");
        if (!file.exists()) {
            file.mkdirs();
        }
        if (file.exists() && file.isDirectory()) {
            return file.getAbsolutePath();
        }
        return null;
    }

    public static String getDownloadPath() {
        File file = new File(getSdkCachePath(), DOWNLOAD_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (file.exists() && file.isDirectory()) {
            return file.getAbsolutePath();
        }
        return null;
    }

    public static String getVideoUploadPath() {
        File file = new File(getSdkCachePath(), VIDEO_UPLOAD_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (file.exists() && file.isDirectory()) {
            return file.getAbsolutePath();
        }
        return null;
    }

    public static String getCopyPath() {
        File file = new File(getSdkCachePath(), "copy");
        if (!file.exists()) {
            file.mkdirs();
        }
        if (file.exists() && file.isDirectory()) {
            return file.getAbsolutePath();
        }
        return null;
    }

    /**
     * Unlike getAutoMaterialFile, which uses the SDK folder, this puts vd_auto_material under the
     * cache root, and it returns the path even when mkdirs failed.
     */
    public static String getAutoMaterialPath() {
        File file = new File(getCacheRootPath(), AUTO_MATERIAL_FOLDER);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * Keeps the text before the last dot and appends .jpg: a bare name clip.mp4 gives clip.jpg.
     * When the last dot is not after the last separator, only .jpg is returned.
     */
    public static String getThumbnailFileName(String path) {
        String baseName = "";
        int sep = path.lastIndexOf(File.separator);
        int dot = path.lastIndexOf(".");
        if (dot > sep) {
            baseName = path.substring(Math.max(sep, 0), dot);
        }
        return baseName + ".jpg";
    }

    /**
     * The millisecond timestamp keeps repeated compressions of the same source name apart, and
     * HEIC/HEIF names are switched so the result carries a .jpg extension.
     */
    public static String createCompressedImagePath(String fileName) {
        return getImageBoxPath() + File.separator + COMPRESSED_IMAGE_PREFIX + System.currentTimeMillis() + "_" + convertHeicToJpgName(fileName);
    }

    /**
     * GIF names keep the original file name as given, with no extension change.
     */
    public static String createCompressedGifPath(String fileName) {
        return getImageBoxPath() + File.separator + COMPRESSED_GIF_PREFIX + System.currentTimeMillis() + "_" + fileName;
    }

    public static String createThumbnailPath(String fileName) {
        return getThumbnailPath() + File.separator + "thumbnail_" + System.currentTimeMillis() + "_" + convertHeicToJpgName(fileName);
    }

    public static String createLifeBoxFilePath(String fileName) {
        return getLifeBoxCachePath() + File.separator + System.currentTimeMillis() + "_" + fileName;
    }

    /**
     * Lower-cases the whole name only when it ends in .heic or .heif, then swaps that extension:
     * IMG_1.HEIC becomes img_1.jpg, while photo.PNG is returned unchanged.
     */
    public static String convertHeicToJpgName(String fileName) {
        return (fileName.toLowerCase().endsWith(".heic") || fileName.toLowerCase().endsWith(".heif")) ? fileName.toLowerCase().replace(".heic", ".jpg").replace(".heif", ".jpg") : fileName;
    }

    public static boolean isHeifImage(String fileName) {
        return fileName.toLowerCase().endsWith(".heic") || fileName.toLowerCase().endsWith(".heif");
    }

    /**
     * Dividing by 1000 and appending 000 drops the milliseconds, giving names like
     * wdVideo_yyyyMMdd_HHmmss.mp4 in the default time zone. Two calls in the same second return
     * the same path.
     */
    public static String createVideoBoxFilePath() {
        String videoBoxPath = getVideoBoxPath();
        String seconds = String.valueOf(System.currentTimeMillis() / 1000);
        return videoBoxPath + "/" + String.format("wdVideo_%s.mp4", new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(Long.valueOf(seconds + "000").longValue())));
    }

    // Android 10 及以上通过 MediaStore 插入视频记录
    public static Uri createVideoContentUri(File file) {
        // This generated name is used only before Android 10. From Android 10 the MediaStore row
        // takes its title and display name from the given file instead.
        String seconds = String.valueOf(System.currentTimeMillis() / 1000);
        String fileName = String.format("wdVideo_%s.mp4", new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(Long.valueOf(seconds + "000").longValue())));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            return Uri.fromFile(new File(externalStoragePublicDirectory + File.separator + fileName));
        } else {
            // Needs SdkContext to hold a Context on this branch. The size recorded is the file's
            // length at this moment.
            ContentResolver contentResolver = SdkContext.getContext().getContentResolver();
            ContentValues contentValues = new ContentValues();
            long currentTimeMillis = System.currentTimeMillis();
            contentValues.put("title", file.getName());
            contentValues.put("_display_name", file.getName());
            // date_added and date_modified are in seconds while datetaken gets milliseconds;
            // relative_path puts the entry in the public Movies folder.
            contentValues.put("date_modified", Long.valueOf(currentTimeMillis / 1000));
            contentValues.put("date_added", Long.valueOf(currentTimeMillis / 1000));
            contentValues.put("_size", Long.valueOf(file.length()));
            contentValues.put("datetaken", Long.valueOf(System.currentTimeMillis()));
            contentValues.put("mime_type", "video/mp4");
            contentValues.put("relative_path", Environment.DIRECTORY_MOVIES);
            return PrivacyProxyResolver.Proxy.insert(contentResolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
        }
    }

    /**
     * Before Android 10 the URI just points at fileName in the public Pictures folder; newer
     * releases hand off to the compat helper with the SDK Context.
     */
    public static Uri createPictureContentUri(String fileName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            return Uri.fromFile(new File(externalStoragePublicDirectory + File.separator + fileName));
        }
        return MediaFileCompatUtil.Create.createImageContentUriInPictures(SdkContext.getContext(), fileName);
    }

    public static String createUploadVideoFilePath() {
        String videoUploadPath = getVideoUploadPath();
        String seconds = String.valueOf(System.currentTimeMillis() / 1000);
        return videoUploadPath + "/" + String.format("wdVideo_%s.mp4", new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(Long.valueOf(seconds + "000").longValue())));
    }

    /**
     * Creates vd_auto_material under the SDK folder and a folderName subfolder inside it, then
     * returns a File for fileName there without creating the file itself.
     */
    public static File getAutoMaterialFile(String folderName, String fileName) {
        File file = new File(getSdkCachePath(), AUTO_MATERIAL_FOLDER);
        file.mkdirs();
        File folder = new File(file, folderName);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return new File(folder, fileName);
    }

    /**
     * Only builds the path of the app folder under public Movies; the folder is not created here.
     */
    public static String getAppMoviesPath() {
        File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        return externalStoragePublicDirectory.getAbsolutePath() + File.separator + APP_MOVIES_FOLDER;
    }

    /**
     * Deletes only when the path starts with the video-box or video-upload folder path; computing
     * those paths also creates the folders if missing. A directory is removed only if empty, and a
     * failed delete is ignored.
     */
    public static void deleteVideoCacheFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (path.startsWith(getVideoBoxPath()) || path.startsWith(getVideoUploadPath())) {
                Log.i("CreateFileManager", " deleteVideoCacheFile path : " + path);
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Same guard as deleteVideoCacheFile, applied to the image-box and video-cover folders.
     */
    public static void deleteImageCacheFile(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (path.startsWith(getImageBoxPath()) || path.startsWith(getVideoCoverPath())) {
                Log.i("CreateFileManager", " deleteImageCacheFile path : " + path);
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Here the log line is written only when the file actually exists, unlike the video and image
     * variants.
     */
    public static void deleteThumbnailCacheFile(String path) {
        if (!TextUtils.isEmpty(path) && path.startsWith(getThumbnailPath())) {
            File file = new File(path);
            if (file.exists()) {
                Log.i("CreateFileManager", " deleteThumbnailCacheFile path : " + path);
                file.delete();
            }
        }
    }

    /** Deletes a media file of the SDK's video or image folders; other paths are left alone. */
    public static void deleteFile(String path) {
        deleteVideoCacheFile(path);
        deleteImageCacheFile(path);
    }

    /** Deletes a generated thumbnail of the SDK's thumbnail folder; other paths are left alone. */
    public static void deleteCacheFile(String path) {
        deleteThumbnailCacheFile(path);
    }

    /**
     * Only MEDIA_MOUNTED counts, so read-only storage is treated as unavailable and the paths fall
     * back to internal storage.
     */
    private static boolean isExternalStorageMounted() {
        return TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED);
    }
}
