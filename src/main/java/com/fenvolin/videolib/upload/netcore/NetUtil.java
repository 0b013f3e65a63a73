package com.fenvolin.videolib.upload.netcore;

import android.os.Handler;
import android.os.Looper;

public class NetUtil {

    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    public static void runInUIThread(Runnable runnable) {
        UI_HANDLER.post(runnable);
    }
}
