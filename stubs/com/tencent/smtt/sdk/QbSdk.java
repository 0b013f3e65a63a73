// Stand-in for the X5 WebView SDK (com.tencent.smtt): no X5 core can be had, so pages always run on the system WebView.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.smtt.utils.TbsLogClient;

import java.util.HashMap;
import java.util.Map;

public class QbSdk {
    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5Core);
    }

    private static final Map<String, Object> settings = new HashMap<>();
    private static volatile TbsListener tbsListener;
    private static volatile TbsLogClient logClient;
    private static volatile boolean downloadWithoutWifi;
    private static volatile boolean thirdAppDownloadAllowed = true;
    private static volatile boolean forceSystem;
    private static volatile boolean coreInited;

    /** The installed X5 core's version; 0, as none is installed. */
    public static int getTbsVersion(Context context) {
        return 0;
    }

    public static boolean isTbsCoreInited() {
        return coreInited;
    }

    /** Starts the (system) core; the callback hears, on the main thread, that no X5 core is in use. */
    public static void preInit(Context context, final PreInitCallback callback) {
        if (logClient != null) {
            logClient.i("QbSdk", "preInit: system WebView core");
        }
        Runnable done = new Runnable() {
            @Override
            public void run() {
                coreInited = true;
                if (callback != null) {
                    callback.onCoreInitFinished();
                    callback.onViewInitFinished(false);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            done.run();
        } else {
            new Handler(Looper.getMainLooper()).post(done);
        }
    }

    public static synchronized void initTbsSettings(Map<String, Object> map) {
        if (map != null) {
            settings.putAll(map);
        }
    }

    public static void setTbsLogClient(TbsLogClient client) {
        logClient = client;
    }

    public static void setDownloadWithoutWifi(boolean enable) {
        downloadWithoutWifi = enable;
    }

    public static void disAllowThirdAppDownload() {
        thirdAppDownloadAllowed = false;
    }

    public static void setTbsListener(TbsListener listener) {
        tbsListener = listener;
    }

    /** Drops any X5 core state: only the initialisation flag is kept here. */
    public static void reset(Context context) {
        coreInited = false;
    }

    /** No X5 core can be installed: the listener hears the install failed. */
    public static void installLocalTbsCore(Context context, int coreVersion, String path) {
        TbsListener listener = tbsListener;
        if (listener != null) {
            listener.onInstallFinish(-1);
        }
    }

    public static void forceSysWebView() {
        forceSystem = true;
    }

}
