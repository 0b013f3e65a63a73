/*
 * Static logging wrapper under the tag wdzb with four levels: info, debug, warn and error. Each
 * one drops the message unless debugEnabled is true and the message is neither null nor empty.
 */
package melrelor.admin;

import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;

/**
 * 日志框架封装
 * <p>使用统一标签：wdzb
 * <p>提供 INFO、DEBUG、ERROR 三个级别，仅在调试模式下输出，空消息不输出。
 */

public class WdzbLog {
    final static String TAG = "wdzb";
    private static Logger logger = LoggerFactory.getLogger(TAG);
    /**
     * Read once when the class loads. It is not final, so code in this package can change it at
     * runtime, and every level checks it on each call.
     */
    static boolean debugEnabled = BPluginDebugUtil.isDebug();

    public static void info(String msg) {
        if (debugEnabled && !WdzbLog.isEmpty(msg)) {
            logger.i(msg);
        }
    }

    public static void debug(String msg) {
        if (debugEnabled && !WdzbLog.isEmpty(msg)) {
            logger.d(msg);
        }
    }

    public static void warn(String msg) {
        if (debugEnabled && !WdzbLog.isEmpty(msg)) {
            logger.w(msg);
        }
    }

    public static void error(String msg) {
        if (debugEnabled && !WdzbLog.isEmpty(msg)) {
            logger.e(msg);
        }
    }

    static public boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }
}
