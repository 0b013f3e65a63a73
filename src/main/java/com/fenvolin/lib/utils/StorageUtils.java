package com.fenvolin.lib.utils;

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
 * Provides application storage paths
 * 
 */
public final class StorageUtils {
	/**
	 * Constant name of the external storage write permission, checked in hasWritePermission.
	 */
	private static final String WRITE_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
	private static final String IMAGE_CACHE_DIR_NAME = "uil-images";
	/**
	 * Logger tagged "StorageUtils".
	 */
	private static final Logger logger = LoggerFactory.getLogger("StorageUtils"); 

	private StorageUtils() {
	}

	/**
	 * Returns application cache directory. First try to get the external cache directory. Else use cache
	 * directory on device memory
	 */
	public static File getCacheDirectory(Context context) {
		return getCacheDirectory(context, true);
	}

	/**
	 * Returns application cache directory: the external cache directory if available, else the cache
	 * directory on device memory. {@code preferSDCard} is not used.
	 */
	public static File getCacheDirectory(Context context, boolean preferSDCard) {

		File appCacheDir = getExternalCacheDirectory(context);
		if (appCacheDir == null) {
			appCacheDir = context.getCacheDir();
		}
		return appCacheDir;
	}

	public static File getImageCacheDirectory(Context context) {
		File appCacheDir = getCacheDirectory(context);
		File individualCacheDir = new File(appCacheDir, IMAGE_CACHE_DIR_NAME);
		// Falls back to the plain cache directory when the subdirectory cannot be created, so the
		// result is never null on that account.
		if (individualCacheDir.exists() || individualCacheDir.mkdir()) {
			appCacheDir = individualCacheDir;
		}
		return appCacheDir;
	}

	/**
	 * Returns application cache directory: the external cache directory if available, else the cache
	 * directory on device memory. {@code cacheDir} is not used.
	 */
	public static File getCacheDirectory(Context context, String cacheDir) {

		File appCacheDir = getExternalCacheDirectory(context);
		if (appCacheDir == null) {
			appCacheDir = context.getCacheDir();
		}
		
		return appCacheDir;
	}

	public static File getExternalFilesDirectory(Context context) {
		// Null when external storage is unavailable. The directory is created if missing, and null
		// is also returned if that fails.
		File appCacheDir = context.getExternalFilesDir(null);
		
		if (appCacheDir == null) {
			return null;
		} else if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
			logger.w("Unable to create external app directory");
			return null;
		}
		
		return appCacheDir;
	}

	public static File getExternalDirectory(Context context, String dirPath) {
		File appCacheDir = getExternalFilesDirectory(context);
		
		if (appCacheDir == null) {
			return null;
		} else {
			// dirPath is resolved under the app's external files directory and may contain nested
			// segments, since mkdirs creates the parents too.
			appCacheDir = new File(appCacheDir, dirPath);
			
			if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
				if (LoggerConfig.isEnable()) {
					logger.w("Unable to create external directory:" + appCacheDir.getPath());
				}
				return null;
			}
		}
		
		return appCacheDir;
	}

	/**
	 * Returns the application's external cache directory and places a ".nomedia" file in it.
	 *
	 * @param context Application context
	 * @return Cache {@link java.io.File directory}, or null if the external cache directory is not available
	 */
	public static File getExternalCacheDirectory(Context context) {
		File appCacheDir = context.getExternalCacheDir();
		
		if (appCacheDir == null) {
			return null;
		} else {
			try {
				// The ".nomedia" marker keeps media scanners from indexing cached files.
				// createNewFile returns false if it already exists, so repeated calls are
				// harmless. A failure is only logged and the directory is still returned.
				new File(appCacheDir, ".nomedia").createNewFile();
			} catch (IOException e) {
				logger.i("Can't create \".nomedia\" file in application external cache directory");
			}
		}
		
		return appCacheDir;
	}

	public static boolean hasWritePermission(Context context) {
		// checkCallingOrSelfPermission also reports this app's own grant when no IPC call is in
		// progress.
		return context.checkCallingOrSelfPermission(WRITE_STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isExternalStorageMounted(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	public static File getExternalStorageDir() {
		File externalStorageDir = null;
		if (isExternalStorageAvailable()) {
			externalStorageDir = PrivacyProxyCall.Proxy.getExternalStorageDirectory();
		}
		
		return externalStorageDir;
	}
	
	/**
	 * 存储空间是否不足 <b>isLowOnSpace</b>
	 * 
	 * @return true：存储空间不足, false：存储空间充足
	 */
	public static boolean isLowOnSpace() {
        try {
        	File externalStorageDir = PrivacyProxyCall.Proxy.getExternalStorageDirectory();
        	if (externalStorageDir != null && externalStorageDir.exists()) {
        		StatFs statFs = new StatFs(externalStorageDir.getPath());
        		long blockSize = statFs.getBlockSize();
        		long blocks = statFs.getAvailableBlocks();
        		// Converts bytes to KB. For example, 1000 free blocks of 4096 bytes give 4,096,000
        		// / 1024 = 4000 KB.
        		long availableSpace = blocks * blockSize / 1024;
        		// Threshold is 5 * 1024 KB, i.e. 5 MB. The example above, at 4000 KB, counts as
        		// low.
        		if (availableSpace < 5 * 1024) {
        			return true;
                }
        	}
        } catch (Exception e) {
        }
		
		// Also reached when the directory is missing or StatFs throws, so an unreadable state
		// reports enough space.
		return false;
	}
	
	/**
	 * 获取外部存储相机目录
	 * 
	 * @return String 相机目录路径，外部存储不可用时为null
	 */
	@Deprecated
	public static String getCameraDirectory() {
		if (isExternalStorageAvailable() == false) {
			return null;
		}
		
		return getExternalStoragePath() + File.separator + "camera";
	}

	
	/**
	 * 获取外部存储器路径
	 * 
	 * @return String 外部存储器路径，外部存储不可用时为null
	 */
	public static String getExternalStoragePath() {
		if (isExternalStorageAvailable() == false) {
			return null;
		}
		
		// Only reached when the state is MEDIA_MOUNTED. Otherwise null is returned above.
		return PrivacyProxyCall.Proxy.getExternalStorageDirectory().getAbsolutePath();
	}
	
	public static boolean isExternalStorageAvailable() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }
}
