package com.fenvolin.qualator.buyer.util;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The app's clipboard. The system service is fetched once, on the main thread (the service needs a
 * looper thread the first time), when analytics start.
 */
public class VdClipboardManager {

    private static volatile ClipboardManager clipboard;

    private VdClipboardManager() {
    }

    public static void init() {
        if (clipboard != null) {
            return;
        }
        final Context context = AppUtil.getAppContext();
        if (context == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (clipboard == null) {
                        clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    }
                }
            });
        }
    }

    /** The clipboard service, or null before init. */
    public static ClipboardManager get() {
        return clipboard;
    }
}
