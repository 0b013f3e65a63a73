/*
 * Reports storage capacity and formats stack traces for crash logging. The two storage methods
 * return null unless external storage is mounted. Otherwise they build a StatFs for a directory,
 * and getStorageStats turns its block counts into a two-element byte array: total first, then
 * available. getStackTraceString prints the throwable and each cause into one string capped near
 * 950 KB, and reports failures through the shared "ConfigCenter" logger.
 */
package melrelor.util2;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

public class SystemInfo {

    public static Logger log = LoggerFactory.getLogger("ConfigCenter");


    /**
     * Returns a new four-element array of empty strings on each call, so callers may modify it.
     */
    public static String[] emptyStrings() {

        return new String[]{

                "", "", "", ""
        };
    }


    // [0:total, 1:available]
    public static long[] getRootStorageStats() {

        long[] stats = null;

        // 判断SdCard是否存在
        boolean sdCardExist = Environment.MEDIA_MOUNTED.
                equals(Environment.getExternalStorageState());

        if (sdCardExist) {
            File path = Environment.getRootDirectory(); // 取得根目录路径


            StatFs sf = new StatFs(path.getPath());
            stats = getStorageStats(sf);
        }

        return stats;
    }

    public static long[] getExternalStorageStats() {

        long[] stats = null;

        // 判断SdCard是否存在
        boolean sdCardExist = Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());

        if (sdCardExist) {
            // Obtains the external storage directory through PrivacyProxyCall.Proxy rather than
            // from Environment directly.
            File path = PrivacyProxyCall.Proxy.getExternalStorageDirectory();
            StatFs sf = new StatFs(path.getPath());

            stats = getStorageStats(sf);
        }

        return stats;
    }


    static long[] getStorageStats(StatFs sf) {


        long blockSize = sf.getBlockSize();
        long blockCount = sf.getBlockCount();
        long availCount = sf.getAvailableBlocks();

        // Multiplies in long, so large volumes do not overflow int. For example, 4096-byte blocks
        // times 15,000,000 blocks gives 61,440,000,000 bytes, which the integer division logged
        // below shows as 57 GiB.
        long total = blockCount * blockSize;
        Log.d("", "" + blockSize + "" + blockCount + "" + total + "" + total / (1024 * 1024 * 1024) + "");

        long avail = availCount * blockSize;

        Log.d("", "可用的block数目：:" + availCount + "" + avail + "" + avail / (1024 * 1024 * 1024) + "");

        return new long[]{total, avail};
    }

    /*
     *  截取最多的堆栈信息
     */
    public static String getStackTraceString(Throwable tr) {
        String msg;

        try {

            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);

            tr.printStackTrace(pw);

            // 获取当前的cause 堆栈信息
            for (Throwable t = tr.getCause(); t != null; t = t.getCause()) {
                t.printStackTrace(pw);
            }


            pw.close();
            msg = sw.toString();

            // The limit is 950 × 1024 = 972,800 bytes in the platform default charset; the cut
            // keeps the first 972,799 characters.
            if (msg.getBytes().length > 950 * 1024) {
                msg = msg.substring(0, 950 * 1024 - 1);
            }

        } catch (Throwable throwable) {
            log.eu("getAllStackInformation", "class CrashLog.java - method getAllStackInformation(Throwable) catch error ", throwable.getMessage());
            msg = "unknown: get stack information error";
        }
        return msg;
    }
}
