package com.fenvolin.lib.im.util.others;

import android.content.Context;

/**
 * 聊天模块用的系统小工具，交给 com.fenvolin.lib.utils.SystemUtils
 */
public class SystemUtils {

    /**
     * 投递到主线程执行
     */
    public static void runInUIThread(Runnable runnable) {
        com.fenvolin.lib.utils.SystemUtils.runInUIThread(runnable);
    }

    public static void runInUIThread(Runnable runnable, long delayMillis) {
        com.fenvolin.lib.utils.SystemUtils.runInUIThread(runnable, delayMillis);
    }

    public static boolean copyContentToClipboard(Context context, String content) {
        return com.fenvolin.lib.utils.SystemUtils.copyContentToClipboard(context, content);
    }
}
