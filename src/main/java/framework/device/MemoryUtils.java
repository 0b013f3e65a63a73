/*
 * Reads the device's memory state from the system ActivityManager service: a low-memory flag, and
 * available and total RAM in whole megabytes. getMemorySummary joins the two sizes into one
 * string. Each call fills a new MemoryInfo, and a null context, a missing service or any thrown
 * error gives false or 0 instead of an exception.
 */
package framework.device;

import android.app.ActivityManager;
import android.content.Context;

public class MemoryUtils {

  /**
   * A null context and any failure while querying both return false, so false means either "not
   * low" or "unknown".
   */
  public static boolean isLowMemory(Context context) {
    if (context == null) {
      return false;
    }

    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    try {
      ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
      am.getMemoryInfo(memoryInfo);
      return memoryInfo.lowMemory;
    } catch (Throwable e) {
      e.printStackTrace();
      return false;
    }
  }

  public static String getMemorySummary(Context context) {
    long availableSize = MemoryUtils.getAvailableMemoryMb(context);
    long totalSize = MemoryUtils.getTotalMemoryMb(context);
    // Puts available before total, e.g. 1536 and 3840 give "1536M/3840M"; a failed query shows as
    // 0M.
    return String.format("%dM/%dM", availableSize, totalSize);
  }


  public static long getAvailableMemoryMb(Context context) {
    try {
      ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
      ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      if (activityManager == null) {
        return 0;
      }

      activityManager.getMemoryInfo(memoryInfo);
      // Integer division by 1048576 truncates, so 1572863 bytes yields 1 MB.
      return memoryInfo.availMem / (1024 * 1024);
    } catch (Throwable e) {
      e.printStackTrace();
      return 0;
    }
  }

  public static long getTotalMemoryMb(Context context) {
    try {
      ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
      ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      if (activityManager == null) {
        return 0;
      }

      activityManager.getMemoryInfo(memoryInfo);
      return memoryInfo.totalMem / (1024 * 1024);
    } catch (Throwable e) {
      e.printStackTrace();
      return 0;
    }
  }
}
