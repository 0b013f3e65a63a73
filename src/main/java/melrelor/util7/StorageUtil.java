/*
 * Static helpers for device state: GL renderer strings, network connectivity, external storage
 * checks, free disk space, choosing a storage directory and heap memory figures. getOrCreateDir
 * combines the storage checks and uses external app storage only when it is usable and has more
 * than MIN_FREE_BYTES free. The memory helpers read Runtime values and convert units, and
 * getAvailableMemory builds on getUsedMemory.
 */
package melrelor.util7;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLES20;
import android.os.Environment;
import android.os.StatFs;

import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.File;

public class StorageUtil {
    /**
     * 50 * 1024 * 1024 = 52428800 bytes.
     */
    public final static int MIN_FREE_BYTES = 50 * 1024 * 1024;//最小保留50M剩余空间
    private static final String TAG = "f";

    /**
     * glGetString reads from the GL context that is current on the calling thread.
     */
    public static String getGlesInfo() {
        return GLES20.glGetString(GLES20.GL_RENDERER) + "; " + GLES20.glGetString(GLES20.GL_VENDOR) + "; " + GLES20.glGetString(GLES20.GL_VERSION);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        //判断当前网络是否已经连接
        NetworkInfo activeNetworkInfo = manager.getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return false;
        }
        // A connection that is still being set up also counts, so this can return true before the
        // link is fully up.
        return activeNetworkInfo.isConnectedOrConnecting();
    }

    public static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();

        // Returns false here only when storage is both not mounted and removable; any other state
        // goes on to the StatFs probe, and if that probe throws, the result is false.
        if (!Environment.MEDIA_MOUNTED.equals(state)
                && Environment.isExternalStorageRemovable()) {
            return false;
        }

        try {
            File extDir = PrivacyProxyCall.Proxy.getExternalStorageDirectory();
            StatFs statFs = new StatFs(extDir.getAbsolutePath());
            return true;
        } catch (Exception t) {
            return false;
        }
    }

    public static long getAvailableBytes(StatFs statFs) {
        // When DigestUtils.isJellyBeanMr2OrAbove() is true, the direct byte count is used;
        // otherwise it multiplies available blocks by block size, with the cast to long done first
        // so the product is computed in long.
        return DigestUtils.isJellyBeanMr2OrAbove() ? statFs.getAvailableBytes() : (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
    }

    public static boolean hasEnoughFreeSpace(long minBytes) {
        File storageDir = PrivacyProxyCall.Proxy.getExternalStorageDirectory();
        StatFs statFs = new StatFs(storageDir.getAbsolutePath());
        // 剩余空间
        long freeBytes = getAvailableBytes(statFs);
        // The comparison is strict, so free space exactly equal to minBytes counts as not enough.
        return freeBytes > minBytes;
    }

    private static File getAppExternalFilesDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            // When the system returns no external files dir, the path is built by hand as the
            // external storage root plus /Android/data/<package>/files/.
            String def = "/Android/data/" + context.getPackageName() + "/files/";
            dir = new File(PrivacyProxyCall.Proxy.getExternalStorageDirectory().getPath() + def);
        }
        return dir;
    }

    public static File getOrCreateDir(Context context, String dirName) {
        String prefPath = context.getFilesDir().getPath();
        // Starts from the internal filesDir and switches to the external app dir only when
        // external storage is available and has more than 50 MB free.
        if (isExternalStorageAvailable() && hasEnoughFreeSpace(MIN_FREE_BYTES)) {
            File baseDir = getAppExternalFilesDir(context);
            prefPath = baseDir.getPath();
        }
        File dir = new File(prefPath + File.separator + dirName);
        try {
            // A plain file that occupies the name is deleted so the directory can be created.
            // Failures are swallowed, and the File is returned whether or not the directory
            // exists.
            if (dir.exists() && dir.isFile()) {
                dir.delete();
            }

            if (!dir.exists()) {
                dir.mkdirs();
            }
        } catch (Exception e) {
        }
        return dir;
    }

    /**
     * 获得程序剩余内存
     *
     * @param flag 0-字节，1-KB，2-MB
     */
    public static long getAvailableMemory(int flag) {
        long maxMemory = Runtime.getRuntime().maxMemory();
        long usedMemory = getUsedMemory() * 1024;
        long availableMemory = maxMemory - usedMemory;
        if (flag == 1) {
            availableMemory /= 1024l;
        } else if (flag == 2) {
            availableMemory /= 1024l * 1024l;
        }
        return availableMemory;
    }

    /**
     * 获得已使用内存（KB）
     */
    public static long getUsedMemory() {
        // Total and free are each truncated to whole KB before the subtraction, so the result can
        // differ by one KB from the exact byte difference divided by 1024.
        long freeMemory = getFreeMemory(1);
        long totalMemory = getTotalMemory(1);
        return totalMemory - freeMemory;
    }

    /**
     * 获得总内存
     */
    private static long getTotalMemory(int flag) {
        if (flag == 0) {
            return Runtime.getRuntime().totalMemory();
        } else if (flag == 1) {
            return Runtime.getRuntime().totalMemory() / 1024l;
        } else if (flag == 2) {
            return Runtime.getRuntime().totalMemory() / 1024l / 1024l;
        }
        return Runtime.getRuntime().totalMemory();
    }

    /**
     * 获得当前空闲内存
     */
    private static long getFreeMemory(int flag) {
        if (flag == 0) {
            return Runtime.getRuntime().freeMemory();
        } else if (flag == 1) {
            return Runtime.getRuntime().freeMemory() / 1024l;
        } else if (flag == 2) {
            return Runtime.getRuntime().freeMemory() / 1024l / 1024l;
        }
        return Runtime.getRuntime().freeMemory();
    }

}
