/*
 * Lazily creates one process-wide SimpleCache, which evicts the least recently used content above
 * a size limit, in a subdirectory of the app's external or internal cache directory. Resolving the
 * directory also stores the parent path and the subdirectory path in static fields, which
 * clearCache and getFreeSpaceMb read, so those return false or -1 until getCache or clearCacheDir
 * has run. When no directory is available the cache stays null and getCache returns null.
 */
package com.jalnelix.android.lib.vdplayer.exo;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

import java.io.File;

public class VideoCacheManager {

    private static volatile SimpleCache cache;

    private static String cacheDirName = "wdbuyer_video_cache";
    /**
     * 536,870,912 bytes, the limit that getCache(Context) uses.
     */
    private static final long maxCacheSize = 512 * 1024 * 1024L;

    private static String cacheDirPath;
    private static String cacheFilePath;



    /**
     * Constructed only for its side effect of assigning the static cache.
     */
    private VideoCacheManager(Context context, long maxCacheSize) {
        String cacheDirPath = resolveCacheDirPath(context);
        if(TextUtils.isEmpty(cacheDirPath)){
            return;
        }
        File cacheDir = new File(cacheDirPath);
        if (cache == null) {
            cache = new SimpleCache(
                cacheDir,
                new LeastRecentlyUsedCacheEvictor(
                    maxCacheSize));
        }
    }

    /**
     * Double-checked locking on the volatile field creates the cache once; the size applies only
     * to that first call, and later calls return the existing cache.
     */
    public static final SimpleCache getCache(Context context, long maxCacheSize) {
        if (cache == null) {
            synchronized (VideoCacheManager.class) {
                if (cache == null) {
                    new VideoCacheManager(context, maxCacheSize);

                }
            }
        }
        return cache;
    }

    public static final SimpleCache getCache(Context context) {
        return getCache(context, maxCacheSize);
    }

    private static String resolveCacheDirPath(Context context) {
        String resolveCacheDirPath = "";
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
            || !Environment
            .isExternalStorageRemovable())) {
            //有SD卡或者不可移除 存在这儿
            File cacheDir = context
                .getExternalCacheDir();

            if (cacheDir == null) {
                return "";
            }

            resolveCacheDirPath =
                cacheDir.getAbsolutePath();
        } else {
            File cacheDir = context.getCacheDir();
            if (cacheDir == null) {
                return "";
            }

            resolveCacheDirPath =
                cacheDir
                    .getAbsolutePath();
        }

        // Side effect: the parent path feeds getFreeSpaceMb and the subdirectory path feeds
        // clearCache.
        cacheDirPath = resolveCacheDirPath;
        cacheFilePath = cacheDirPath + File.separator
            + cacheDirName;
        return cacheFilePath;
    }

    public static boolean clearCacheDir(Context context) {
        String cacheDirPath = resolveCacheDirPath(context);
        if(TextUtils.isEmpty(cacheDirPath)){
            return false;
        }
        File cacheDir = new File(cacheDirPath);
        if(!cacheDir.exists()){
            return false;
        }
        return deleteFiles(cacheDir);
    }


    public static boolean clearCache() {
        if(!TextUtils.isEmpty(cacheFilePath)) {
            File file = new File(cacheFilePath);
            if(file.exists()) {
                return deleteFiles(file);
            }
        }
        return false;
    }

    public static long getFreeSpaceMb(){
        if(!TextUtils.isEmpty(cacheDirPath)) {
            File file = new File(cacheDirPath);
            if(file.isDirectory()&&file.getFreeSpace()>0){
                // Free bytes of the parent volume in MB: 2,147,483,648 bytes gives 2048.
                return file.getFreeSpace()/1024/1024;
            }

        }
        return -1;
    }

    /**
     * Deletes only the top-level regular files, so subdirectories stay. Stops at the first file
     * that cannot be deleted and returns false; a missing or unlistable directory returns true.
     */
    private static boolean deleteFiles(File file) {
        File files[] = file.listFiles();
        if (files != null) {
            for (File f : files) {
                if (!f.isDirectory() && f.exists()) {
                    if(!f.delete()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
