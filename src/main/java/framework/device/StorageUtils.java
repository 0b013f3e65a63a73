/*
 * Measures free and total space as StatFs block count times block size, on the app's internal
 * files directory and on primary external storage. getStorageSummary formats the internal pair
 * with TextUtils2.formatSize. External figures are computed only while external storage reports
 * mounted. Every size method returns 0 bytes when anything fails.
 */
package framework.device;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.File;

public class StorageUtils {

  public static String getStorageSummary(Context context) {
    // Stays "unknown" only if the formatting step throws; the byte getters turn their own failures
    // into 0, which shows as "0.00B".
    String summary = "unknown";
    try {
      long internalAvailable = getInternalAvailableBytes(context);
      long internalTotal = getInternalTotalBytes(context);
      // e.g. 1536 available bytes format as "1.50KB": the value exceeds 1024 once, so it is
      // divided by 1024 once.
      summary = String.format("%s/%s", TextUtils2.formatSize(internalAvailable), TextUtils2.formatSize(internalTotal));
    } catch (Throwable e) {

    }

    return summary;
  }

  /**
   * 存储卡是否具备可读可写的性质
   */
  public static boolean isExternalStorageMounted(Context context) {
    String sdcardStatus = Environment.getExternalStorageState();
    // Only the read-write mounted state counts; a read-only mount gives false.
    return sdcardStatus.equals(Environment.MEDIA_MOUNTED);
  }

  /**
   * 获取应用内部存储可用大小
   * 总共可以存储的大小=block大小*block总数
   * 实际可以存储的时候是=block大小*空闲的block数
   */
  public static long getInternalAvailableBytes(Context context) {
    long size = 0;
    try {
      File path = context.getFilesDir();
      StatFs statFs = new StatFs(path.getPath());
      long blockSize = statFs.getBlockSize();
      int avaliableBlocks = statFs.getAvailableBlocks();
      // The int block count is widened to long before multiplying, e.g. 1000 blocks of 4096 bytes
      // give 4096000.
      size = avaliableBlocks * blockSize;
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return size;
  }

  public static long getInternalTotalBytes(Context context) {
    long size = 0;
    try {
      File path = context.getFilesDir();
      StatFs statFs = new StatFs(path.getPath());
      long blockSize = statFs.getBlockSize();
      int totalBlocks = statFs.getBlockCount();

      size = totalBlocks * blockSize;
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return size;
  }

  public static long getExternalAvailableBytes(Context context) {
    long size = 0;
    try {
      // Unmounted storage skips the query and leaves 0.
      if (isExternalStorageMounted(context)) {
        // 获得sdcard上 SD卡的目录
        File sdcardDir = PrivacyProxyCall.Proxy.getExternalStorageDirectory();

        // 获取SDCARD的状态
        StatFs sf = new StatFs(sdcardDir.getPath());
        long blockSize = sf.getBlockSize();
        int availableBlocks = sf.getAvailableBlocks();
        size = availableBlocks * blockSize;
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }

    return size;
  }

  private static long getExternalTotalBytes(Context context) {
    long size = 0;
    try {
      if (isExternalStorageMounted(context)) {
        // 获得sdcard上 SD卡的目录
        File sdcardDir = PrivacyProxyCall.Proxy.getExternalStorageDirectory();

        // 获取SDCARD的状态
        StatFs sf = new StatFs(sdcardDir.getPath());
        long blockSize = sf.getBlockSize();
        int totalBlocks = sf.getBlockCount();
        size = totalBlocks * blockSize;
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return size;
  }

}
