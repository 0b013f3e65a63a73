/*
 * Picks the directory for the disk cache. It uses the app's external cache directory when external
 * storage is mounted or not removable, more than 100 MB is free there and that directory exists;
 * otherwise it uses the internal cache directory. getAvailableExternalSizeMB supplies the free
 * space through StatFs and reports -1 on any failure, which fails the 100 MB test.
 */
package com.qualator.wdimage.imagelib.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.facebook.common.internal.Preconditions;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.File;

/**
 * 计算缓存目录所用
 */
public class DiskCacheUtil {

    /**
     * Returns the directory to use for the disk based cache
     *
     * @param context a context
     */
    public static File getDiskLruCacheDir(Context context) {
        // checkNotNull throws on a null context before any storage is probed.
        Context appContext = Preconditions.checkNotNull(context).getApplicationContext();
        try {
            File cacheFile;
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                    || !Environment.isExternalStorageRemovable()) {
                // A failed size query gives -1, which is below 100, so failures fall back to
                // internal storage; getExternalCacheDir is checked for null because it can return
                // null.
                if (getAvailableExternalSizeMB() > 100 && appContext.getExternalCacheDir() != null) {
                    cacheFile = appContext.getExternalCacheDir();
                } else {
                    //外部存储不够或不可用
                    cacheFile = appContext.getCacheDir();
                }
            } else {
                cacheFile = appContext.getCacheDir();
            }
            return cacheFile;
        } catch (Exception e) {
            // Any exception while probing external storage also falls back to the internal cache
            // directory.
            return appContext.getCacheDir();
        }
    }

    /**
     * 获取可用外部存储空间
     *
     * @return 存储的空间, 错误返回-1, 单位: MB
     */
    public static long getAvailableExternalSizeMB() {
        long result = -1L;

        try {
            // getBlockSizeLong and getAvailableBlocksLong exist only from API 18, so older devices
            // always report -1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                File dataDir = PrivacyProxyCall.Proxy.getExternalStorageDirectory();
                if (dataDir != null && dataDir.exists() && dataDir.isDirectory()) {
                    final StatFs statFs = new StatFs(dataDir.getPath());
                    final long blockSize = statFs.getBlockSizeLong();
                    final long availableBlocks = statFs.getAvailableBlocksLong();

                    // Bytes to MB by integer division, e.g. 4096-byte blocks × 1,000,000 free
                    // blocks = 4,096,000,000 bytes → 3906 MB.
                    result = blockSize * availableBlocks / 1024 / 1024;
                }
            }
        } catch (Exception e) {
            return result;
        }
        return result;
    }
}
