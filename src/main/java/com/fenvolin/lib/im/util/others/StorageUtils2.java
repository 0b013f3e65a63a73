package com.fenvolin.lib.im.util.others;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.StatFs;

import com.fenvolin.lib.im.util.ImLog;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerConfig;
import com.fenvolin.lib.log.LoggerFactory;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.File;
import java.io.IOException;

public final class  StorageUtils2 {
	
	private static final String IMAGE_CACHE_DIR = "uil-images";
	/** External storage permission */
	private static final String WRITE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
	private static final Logger logger = LoggerFactory.getLogger("StorageUtils");

	private StorageUtils2() {
	}

	/**
	 * @see #getCacheDirectory(Context context, boolean preferExternal)
	 * @param context
	 *            application context
	 * @return Cache {@link File directory}.
	 */
	public static File getCacheDirectory(Context context) {
		return getCacheDirectory(context, true);
	}

	/**
	 * Returns application cache directory. Cache directory will be created on SD card
	 * <i>("/Android/data/[app_package_name]/cache")</i> (if card is mounted and app has appropriate permission) or
	 * on device's file system depending incoming parameters.
	 * 
	 * @param context
	 *            Application context
	 * @param preferExternal
	 *            Whether prefer external location for cache
	 * @return Cache {@link File directory}.<br />
	 *         <b>NOTE:</b> Can be null in some unpredictable cases (if SD card is unmounted and
	 *         {@link android.content.Context#getCacheDir() Context.getCacheDir()} returns null).
	 */
	public static File getCacheDirectory(Context context, boolean preferExternal) {
		// Tries three locations in order. External cache is used only if mounted and permitted;
		// otherwise Context.getCacheDir; last, a fixed path that is not created here and may not
		// exist.
		File appCacheDir = null;
		if (preferExternal && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && hasWritePermission(context)) {
			appCacheDir = getExternalCacheDirectory(context);
		}
		if (appCacheDir == null) {
			appCacheDir = context.getCacheDir();
		}
		if (appCacheDir == null) {
			String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
			if(LoggerConfig.isEnable())
				logger.w("Can't define system cache directory! '" + cacheDirPath + "' will be used.");
			appCacheDir = new File(cacheDirPath);
		}
		return appCacheDir;
	}

	/** Internal storage: the app's files directory under /data/data. */
	public static File getInternalDir(Context context) {
		return context.getFilesDir();
	}

	/** The package's own directory on external storage, else the internal files directory. */
	public static File getPackageDir(Context context) {
		File dir = getExternalFilesDirectory(context);
		return dir != null ? dir : getFilesDirectory(context);
	}

	public static File getFilesDirectory(Context context) {
		File filesDir = context.getFilesDir();
		if (filesDir == null) {
			String filesDirPath = "/data/data/" + context.getPackageName() + "/files/";
			filesDir = new File(filesDirPath);
		}
		return filesDir;
	}

	/**
	 * mkdir creates only the last level, so cacheDir must already exist. If creation fails, the
	 * parent cache directory is returned instead.
	 */
	public static File getIndividualCacheDirectory(Context context) {
		File cacheDir = getCacheDirectory(context);
		File individualCacheDir = new File(cacheDir, IMAGE_CACHE_DIR);
		if (!individualCacheDir.exists()) {
			if (!individualCacheDir.mkdir()) {
				individualCacheDir = cacheDir;
			}
		}
		return individualCacheDir;
	}

	/**
	 * Returns the application external cache directory, or the internal cache directory if the external one is
	 * unavailable.
	 * 
	 * @param context
	 *            Application context
	 * @param cacheDir
	 *            Not used
	 * @return Cache {@link File directory}
	 */
	public static File getOwnCacheDirectory(Context context, String cacheDir) {
		File appCacheDir = getExternalCacheDirectory(context);
		if (appCacheDir == null) {
			appCacheDir = context.getCacheDir();
		}
		return appCacheDir;
	}
	
	/**
	 * Returns application external files directory
	 * <i>("/Android/data/[app_package_name]/files")</i>, creating it if needed.
	 * 
	 * @param context
	 *            Application context
	 * @return Files {@link File directory}.<br />
	 *         <b>NOTE:</b> Null if the directory is unavailable or can't be created
	 */
	public static File getExternalFilesDirectory(Context context) {
		File externalFilesDir = context.getExternalFilesDir(null);
		if( externalFilesDir == null){
			return null;
		}
		if(!externalFilesDir.exists()){
			// mkdirs also creates missing parents. Failure returns null rather than a directory
			// that does not exist.
			if (!externalFilesDir.mkdirs()) {
				logger.w("Unable to create external app directory");
				return null;
			}
		}
		return externalFilesDir;
	}
	
	/**
	 * Returns the given sub-directory of the application external files directory, creating it if needed.
	 * 
	 * @param context
	 *            Application context
	 * @param subDirectory
	 *            Sub-DIR on SD card
	 * @return {@link File Directory}.<br />
	 *         <b>NOTE:</b> Null if the external files directory is unavailable or the sub-directory can't be created
	 */
	public static File getExternalSubdirectory(Context context, String subDirectory) {
		File externalFilesDir = getExternalFilesDirectory(context);
		if(externalFilesDir==null) {
			return null;
		}
		File subDir = new File(externalFilesDir, subDirectory);
		if(!subDir.exists()) {
			if(!subDir.mkdirs()) {
				if(LoggerConfig.isEnable())
				logger.w("Unable to create external directory:"+subDir.getPath());
				return null;
			}
		}
		return subDir;
	}

	/**
	 * Returns application external cache directory
	 * <i>("/Android/data/[app_package_name]/cache")</i> and places a ".nomedia" file in it.
	 * 
	 * @param context
	 *            Application context
	 * @return Cache {@link File directory}.<br />
	 *         <b>NOTE:</b> Can be null in some unpredictable cases (if SD card is unmounted)
	 */
	public static File getExternalCacheDirectory(Context context) {
		File dataDir = context.getExternalCacheDir();
		if(dataDir==null){
			return null;
		}
		try {
			// Attempted on every call. createNewFile just returns false when the file already
			// exists, and only an IOException is logged.
			new File(dataDir, ".nomedia").createNewFile();
		} catch (IOException e) {
			logger.i("Can't create \".nomedia\" file in application external cache directory");
		}
		return dataDir;
	}

	public static boolean hasWritePermission(Context context) {
		// checkCallingOrSelfPermission also counts a grant held by the calling process during an
		// IPC call.
		return (context.checkCallingOrSelfPermission(WRITE_PERMISSION) == PackageManager.PERMISSION_GRANTED);
	}

	// true when less than 5 MB is free on external storage
	public static boolean hasEnoughFreeSpace() {
		try {
			File path = PrivacyProxyCall.Proxy.getExternalStorageDirectory();
			if(path==null || !path.exists()){
				return false;
			}
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			
			// bytes / 1024 gives KB, compared with 5*1024 KB = 5 MB. For example, 1000 blocks of
			// 4096 bytes is 4000 KB, so this returns true. A missing path or any exception gives
			// false.
			return (((blockSize * availableBlocks) / 1024)<5*1024);
		} catch (Exception e) {
			ImLog.warn("has fail:"+e.getMessage());
		}
		return false;
	}
	
	public static String getCameraDirectory(Context context) {
		// Requires both a mounted card and this package's write permission, otherwise null. The
		// "camera" directory is not created here, and getCacheDirectory may still fall back to
		// internal storage.
		if (isExternalStorageMounted() && hasStoragePermission(context)) {
			return getCacheDirectory(context).getAbsolutePath() + File.separator + "camera";
		}
		else {
			return null;
		}
	}
	
	/**
	 * Checks if external storage is available
	 * 
	 * @return True if sdcart is available, false otherwise.
	 */
	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Checks through the PackageManager whether the write external storage permission is granted to this package.
	 * 
	 * @return True if granted, false otherwise.
	 */
	@SuppressWarnings("static-access")
	public static boolean hasStoragePermission(Context context) {
        // Checks the grant for this package through PackageManager. Any exception counts as not
        // granted.
        try {
        	
            // Check if write permission is granted to this package
			PackageManager  packageManager = context.getPackageManager();
			int writstorage_result = packageManager.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", context.getPackageName());
			return  writstorage_result == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            return false;
        }
	}
}
