/*
 * Provides a handler on the main looper for posting work to the UI thread, a clipboard helper, and
 * a default thread pool size computed once when the class loads.
 */
package com.fenvolin.lib.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.yl.lib.privacy_proxy.PrivacyProxyCall;

public class SystemUtils {

    private SystemUtils() {
        throw new AssertionError();
    }

    public static final int DEFAULT_THREAD_POOL_SIZE = getDefaultThreadPoolSize();

    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whichever thread
     * posts them.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void runInUIThread(Runnable runnable) {
        runInUIThread(runnable, 0);
    }

    public static void runInUIThread(Runnable runnable, long delayTime) {
        // A delay of 0 still queues the runnable, so it never runs inline, even when called from
        // the UI thread.
        handler.postDelayed(runnable, delayTime);
    }

    /**
     * 复制文本到剪贴板
     * @param context
     * @param content
     * @return
     */
    public static boolean copyContentToClipboard(Context context, String content) {
        try {
            // Newer APIs use ClipData labelled with the package name. Any exception, such as a
            // missing clipboard service, returns false.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                PrivacyProxyCall.Proxy.setPrimaryClip(clip, ClipData.newPlainText(context.getPackageName(), content));
            } else {
                android.text.ClipboardManager clip = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setText(content);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static int getDefaultThreadPoolSize() {
        return getDefaultThreadPoolSize(8);
    }

    public static int getDefaultThreadPoolSize(int maxThreadCount) {
        // Twice the core count plus one, capped at maxThreadCount. 2 cores give 5, and 4 cores
        // give 9, which is capped to 8 by default.
        int poolSize = Runtime.getRuntime().availableProcessors() * 2 + 1;
        if (poolSize > maxThreadCount) {
            poolSize = maxThreadCount;
        }
        return poolSize;
    }

}
