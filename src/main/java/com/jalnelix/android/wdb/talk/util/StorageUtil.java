/*
 * Resolves app storage locations and answers storage checks such as low free space and write
 * permission. External cache or files directories are preferred when mounted and permitted, with
 * internal ones as the fallback. getCacheDirectory falls back from external cache to the context
 * cache to a fixed path under /data/data, and getImageCacheDir builds a subfolder on top of it.
 * getExternalCacheDirectory also places a .nomedia file in the directory it returns. External
 * files lookups create missing directories and return null when they cannot.
 */
package com.jalnelix.android.wdb.talk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerConfig;
import com.fenvolin.lib.log.LoggerFactory;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.File;
import java.io.IOException;

/**
 * Providing application storage paths
 */
public final class StorageUtil {

    /**
     * Checked against the calling or own process by hasStoragePermission.
     */
    private static final String WRITE_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";

    private static final String IMAGE_CACHE_DIR_NAME = "uil-images";

    private static final Logger LOG = LoggerFactory.getLogger("StorageUtils");

    private StorageUtil() {
    }

    /**
     * 获取应用缓存目录
     */
    public static File getDiskCacheDir(Context context) {
        return getCacheDirectory(context, true);
    }

    /**
     * 获取应用缓存目录
     */
    public static File getCacheDirectory(Context context, boolean preferExternal) {
        File appCacheDir = null;
        // External cache is tried only when preferred, mounted and write permission is granted;
        // otherwise internal cache is used.
        if (preferExternal && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && hasStoragePermission(context)) {
            appCacheDir = getExternalCacheDirectory(context);
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        if (appCacheDir == null) {
            // Last resort when the platform gives no cache dir; the path is only built, not
            // created.
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
            if (LoggerConfig.isEnable()) {
                LOG.w("Can't define system cache directory! '" + cacheDirPath + "' will be used.");
            }
            appCacheDir = new File(cacheDirPath);
        }
        return appCacheDir;
    }

    /**
     * 获取文件存储目录
     */
    public static File getFilesDirectory(Context context) {
        File filesDir = context.getFilesDir();
        if (filesDir == null) {
            // Same fixed-path fallback as the cache lookup; the directory is not created.
            String filesDirPath = "/data/data/" + context.getPackageName() + "/files/";
            filesDir = new File(filesDirPath);
        }

        return filesDir;
    }

    /**
     * 获取图片文件缓存目录
     */
    public static File getImageCacheDir(Context context) {
        File diskCacheDir = getDiskCacheDir(context);
        File appCacheDir = new File(diskCacheDir, IMAGE_CACHE_DIR_NAME);
        if (!appCacheDir.exists()) {
            // mkdir creates only the last level, so if the cache dir itself is missing or creation
            // fails, the parent cache dir is returned instead.
            if (!appCacheDir.mkdir()) {
                appCacheDir = diskCacheDir;
            }
        }
        return appCacheDir;
    }

    /**
     * Returns the application external cache directory, or the internal cache directory if the external one is
     * not available.
     *
     * @param context  Application context
     * @param cacheDir Not used
     * @return Cache {@link File directory}
     */
    public static File getCacheDirOrFallback(Context context, String cacheDir) {
        // Unlike getCacheDirectory this skips the mount and permission checks and relies on
        // getExternalCacheDir returning null.
        File appCacheDir = getExternalCacheDirectory(context);
        if (appCacheDir != null) {
            return appCacheDir;
        }
        return context.getCacheDir();
    }

    /**
     * Get application external files directory, creating it if needed.
     *
     * @param context Application context
     * @return Files {@link File directory}, or null if it is unavailable or can't be created
     */
    public static File getExternalFilesDirectory(Context context) {
        File appFilesDir = context.getExternalFilesDir(null);
        if (appFilesDir == null) {
            return null;
        }
        if (!appFilesDir.exists()) {
            // mkdirs creates any missing parents; failure is logged and gives null.
            if (!appFilesDir.mkdirs()) {
                LOG.w("Unable to create external app directory");
                return null;
            }
        }
        return appFilesDir;
    }

    /**
     * Get a sub directory of the application external files directory, creating it if needed.
     *
     * @param context Application context
     * @return Sub {@link File directory}, or null if it is unavailable or can't be created
     */
    public static File getExternalSubDirectory(Context context, String dirName) {

        File appFilesDir = getExternalFilesDirectory(context);
        if (appFilesDir != null) {
            File subDir = new File(appFilesDir, dirName);
            if (!subDir.exists()) {
                if (!subDir.mkdirs()) {
                    if (LoggerConfig.isEnable()) {
                        LOG.w("Unable to create external directory:" + subDir.getPath());
                    }
                    return null;
                }
            }
            return subDir;
        }
        return null;
    }

    /**
     * Returns application external cache directory. Returns null if it is not available.
     *
     * @param context Application context
     * @return Cache {@link File directory}
     * @see Context#getExternalCacheDir()
     */
    public static File getExternalCacheDirectory(Context context) {
        File appCacheDir = context.getExternalCacheDir();
        if (appCacheDir == null) {
            return null;
        }
        // Create .nomedia file
        try {
            // The empty .nomedia file keeps media scanners from indexing cached files;
            // createNewFile returns false when it already exists, so repeated calls are harmless,
            // and a failure is only logged.
            new File(appCacheDir, ".nomedia").createNewFile();
        } catch (IOException e) {
            LOG.i("Can't create \".nomedia\" file in application external cache directory");
        }
        return appCacheDir;
    }

    /**
     * 是否有存储状态的权限
     */
    public static boolean hasStoragePermission(Context context) {
        // checkCallingOrSelfPermission passes when either the caller or the app itself holds the
        // permission.
        return context.checkCallingOrSelfPermission(WRITE_STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 是否存储空间不足5M
     */
    public static boolean isLowStorage() {
        boolean flag = false;

        try {
            File file = PrivacyProxyCall.Proxy.getExternalStorageDirectory();
            if (file != null && file.exists()) {
                StatFs statFs = new StatFs(file.getPath());
                long blockSize = statFs.getBlockSize();
                long leftBlocks = statFs.getAvailableBlocks();
                // Free bytes converted to KB and compared with 5120 KB (5 MB): 4096-byte blocks
                // with 1000 free give 4000 KB, so true; any exception leaves false.
                if ((blockSize * leftBlocks / 1024) < 5120) {
                    flag = true;
                }
            }
        } catch (Exception ignored) {
        }

        return flag;
    }

    /**
     * 获取camera的路径
     */
    @SuppressWarnings("deprecation")
    public static String getCameraDirectory(Context ctx) {
        String name = File.separator + "DCIM" + File.separator + "camera";

        // Needs a mounted card and the permission both per package and per caller, since
        // getExternalRootPath checks hasStoragePermission again; otherwise null.
        if (isExternalStorageMounted() && hasStorageWritePermission(ctx))
            return (getExternalRootPath(ctx) + name);
        else {
            return null;
        }
    }

    /**
     * 获取存储卡的路径
     */
    @SuppressWarnings("deprecation")
    public static String getExternalRootPath(Context ctx) {

        String path = null;
        if (isExternalStorageMounted() && hasStoragePermission(ctx)) {
            path = PrivacyProxyCall.Proxy.getExternalStorageDirectory().getAbsolutePath();
        }
        return path;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    @SuppressWarnings("deprecation")
    public static boolean hasStorageWritePermission(Context context) {
        boolean hasExternalWriteStoragePermission = false;
        try {
            // Asks the package manager about this package's own grant; any exception gives false.
            hasExternalWriteStoragePermission = context.getPackageManager().checkPermission("android.permission.WRITE_EXTERNAL_STORAGE",
                    context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception ignored) {
        }
        return hasExternalWriteStoragePermission;
    }
}
