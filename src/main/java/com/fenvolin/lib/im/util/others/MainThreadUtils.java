package com.fenvolin.lib.im.util.others;

import android.content.Context;
import android.os.Looper;

/**
 * 主线程执行与剪贴板
 */
public class MainThreadUtils {

    /**
     * 已在主线程时立即执行，否则投递到主线程
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            SystemUtils.runInUIThread(runnable);
        }
    }

    public static boolean copyToClipboard(Context context, String content) {
        return SystemUtils.copyContentToClipboard(context, content);
    }
}
