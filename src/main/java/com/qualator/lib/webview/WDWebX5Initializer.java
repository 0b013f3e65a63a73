/*
 * Starts the web container: it configures the WDWebX5 singleton, chooses between the system
 * WebView and the X5 (TBS) core, and reports X5 startup data. init records a start time, clears
 * the shared trace map and initializes WDWebX5. If X5 is forbidden, it forces the system core and
 * runs the cookie post-init at once; otherwise it applies QbSdk settings and either installs a
 * bundled local core first or calls QbSdk.preInit directly. The preInit callback stores the
 * view-init result in WDWebX5, fills the trace map with result, timing and version keys, reports
 * it, and ends with postInit. Most state is static and shared across threads, and preInit is
 * attempted at most once per process.
 */
package com.qualator.lib.webview;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsListener;
import com.tencent.smtt.sdk.WebView;
import com.jalnelix.android.lib.configmap.ConfigMap;
import com.jalnelix.android.lib.executor.VExecutorManager;
import com.qualator.lib.webview.cookie.CookieUtil;
import com.qualator.lib.webview.cookie.GrowCookiesCallback;
import com.qualator.lib.webview.external.TBSInitCallback;
import com.qualator.lib.webview.util.FileUtils2;
import com.qualator.lib.webview.util.WDTbsLogClient;
import com.qualator.lib.webview.util.WebViewUTUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Description: WebView 容器初始化
 */

public class WDWebX5Initializer {

    private static final String TAG = "WDWebX5Initializer";

    /**
     * Set before QbSdk.preInit is called, so preInit is attempted at most once per process, even
     * when the first attempt throws.
     */
    private static boolean initQbSdk;
    /**
     * Reference time for every elapsed value in the trace; reset on each init call.
     */
    private static long mStartTime;
    /**
     * Written from SDK callbacks and from io and computation executor threads, hence the
     * concurrent map; cleared at the start of each init.
     */
    private static Map<String, String> mTbsX5Trace = new ConcurrentHashMap<String, String>();

    /**
     * Default listener: records the download time since mStartTime and the install result code;
     * progress 0 gets an extra banner and is logged twice.
     */
    private static TbsListener TBS_LOG_LISTENER = new TbsListener() {
        @Override
        public void onDownloadFinish(int code) {
            Log.e(TAG, " X5 Core onDownloadFinish:" + code);
            Log.e(TAG, "-------------------- X5 Core is Downloaded --------------------");
            mTbsX5Trace.put("tbs_download_time", String.valueOf(System.currentTimeMillis() - mStartTime));
        }

        @Override
        public void onInstallFinish(int code) {
            Log.e(TAG, " X5 Core onInstallFinish:" + code);
            mTbsX5Trace.put("tbs_Install_result", String.valueOf(code));
        }

        @Override
        public void onDownloadProgress(int progress) {
            if (progress == 0) {
                Log.e(TAG, "-------------------- X5 is Downloading --------------------");
                Log.e(TAG, " onDownloadProgress:" + progress);
            }
            Log.e(TAG, " onDownloadProgress:" + progress);
        }
    };

    /**
     * 初始化入口
     *
     * @param context
     */
    public static void init(Context context, Configuration configuration) {
        init(context, configuration, null);
    }

    public static void init(Context context, Configuration configuration, TBSInitCallback tbsInitCallback) {
        // Reset first so that elapsed times and trace keys describe only this init run.
        mStartTime = System.currentTimeMillis();
        mTbsX5Trace.clear();

        WDWebX5.getInstance().init(context, configuration);

        // 强制使用系统 WebView
        if (WDWebX5.getInstance().shouldUseSysCore()) {
            WDWebX5.getInstance().useSystemCore();
        }

        // When X5 is forbidden, preInit is skipped entirely, so setCoreViewInit is never called
        // and WDWebX5.getWebView keeps forcing the system core.
        if (WDWebX5.getInstance().isX5InitForbid()) {
            WDWebX5.getInstance().useSystemCore();
            postInit(context);
        } else {
            // configuration is dereferenced here, so this branch needs a non-null Configuration; a
            // null getX5File makes installX5File decline, and preInit then starts immediately.
            initEnvironment(context, configuration.getX5File(), tbsInitCallback);
        }
    }

    private static void postInit(Context context) {
        // CookieSyncManager is created only up to LOLLIPOP (API 21).
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }

        // A cookie callback takes over loading; without one, CookieUtil checks the cookies.
        GrowCookiesCallback callback = WDWebX5.getInstance().getCookiesCallback();
        if (callback != null) {
            callback.loadCookieLazy();
        } else {
            CookieUtil.checkCookie();
        }
    }

    /**
     * 初始化检测
     *
     * @param context
     */
    private static void initEnvironment(Context context) {
        // Both overloads pass no local core, so installX5File returns false and preInit runs at
        // once.
        initEnvironment(context, null, null);
    }

    private static void initEnvironment(Context context, TBSInitCallback tbsInitCallback) {
        initEnvironment(context, null, tbsInitCallback);
    }

    private static void initEnvironment(final Context context, final TbsCoreInfo x5Core, final TBSInitCallback initCallback) {

        QbSdk.PreInitCallback preInitCallback = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean isSuccess) {

                // In fast-app mode, onViewInitCallback does the same work but sends the reporting
                // to a background thread; the code below does these steps on the callback's own
                // thread.
                if (ConfigMap.getDefault().isFastApp()) {
                    onViewInitCallback(context, initCallback, isSuccess);
                    // 子线程执行耗时操作
                    return;
                }


                // Recorded before the caller is notified, so getWebView already sees the result
                // inside initCallback.onViewInitFinished.
                WDWebX5.getInstance().setCoreViewInit(isSuccess);
                if (initCallback != null) {
                    initCallback.onViewInitFinished(isSuccess);
                }

                if (isSuccess) {
                    Log.e(TAG, "x5 view init success");
                    mTbsX5Trace.put("tbs_init_result", "1");
                } else {
                    Log.e(TAG, "x5 view init failure");
                    mTbsX5Trace.put("tbs_init_result", "0");
                }

                String time = String.valueOf(System.currentTimeMillis() - mStartTime);
                mTbsX5Trace.put("tbs_init_time", time);
                // Example: a run that starts at t and reports at t+1200 stores tbs_init_time
                // "1200", together with the launch option, installed core version and SDK version.
                mTbsX5Trace.put("tbs_init_launch_option", String.valueOf(WDWebX5.getInstance().getLaunchOption()));
                mTbsX5Trace.put("tbs_init_core_version", String.valueOf(QbSdk.getTbsVersion(context)));
                mTbsX5Trace.put("tbs_init_sdk_version", String.valueOf(WebView.getTbsSDKVersion(context)));
                WebViewUTUtil.reportX5SDK(mTbsX5Trace);

                ITbsTraceCallback tbsTraceCallback = WDWebX5.getInstance().getTbsTraceCallback();
                if (tbsTraceCallback != null) {
                    tbsTraceCallback.traceSDK(mTbsX5Trace);
                }

                Log.e(TAG, "x5 view init time : " + time);

                // Cookie setup runs only after the X5 view-init result is known.
                postInit(context);
            }

            @Override
            public void onCoreInitFinished() {
                if (initCallback != null) {
                    initCallback.onCoreInitFinished();
                }
                Log.e(TAG, "x5 core init time:" + String.valueOf(System.currentTimeMillis() - mStartTime));
            }
        };
        // Settings are applied before any install or preInit call, so they cover both paths.
        configQbSdk(context);
        if (!installX5File(context, x5Core, preInitCallback)) {
            initQbSdk(context, preInitCallback);
        }
    }

    private static void configQbSdk(Context context) {
        int option = WDWebX5.getInstance().getLaunchOption();

        HashMap<String, Object> map = new HashMap<String, Object>();

        // LAUNCH_NORMAL (0) and any other value add only the private classloader below.
        if (option == WDWebX5.LAUNCH_PROCESSES) {
            map.put("use_speedy_classloader", true);
        } else if (option == WDWebX5.LAUNCH_THREADS) {
            map.put("use_speedy_classloader", true);
            map.put("use_dexloader_service", false);
        }

        map.put("use_private_classloader", true);
        QbSdk.initTbsSettings(map);
        QbSdk.setTbsLogClient(new WDTbsLogClient(context));
        // Downloads without Wi-Fi are turned off; closing auto-download additionally calls
        // disAllowThirdAppDownload.
        QbSdk.setDownloadWithoutWifi(false);

        if (WDWebX5.getInstance().isCloseAutoDownload()) {
            QbSdk.disAllowThirdAppDownload();
        }
    }

    private static void initQbSdk(final Context context, final QbSdk.PreInitCallback preInitCallback) {
        try {
            if (initQbSdk) {
                return;
            }
            initQbSdk = true;
            // When reached, this replaces any listener that installX5File set, so later events go
            // only to the default listener.
            QbSdk.setTbsListener(TBS_LOG_LISTENER);
            QbSdk.preInit(context, preInitCallback);
        } catch (Exception e) {
            // An error with a null or empty message is swallowed without any trace entry or
            // report.
            String errorMsg = e.getMessage();
            String option = String.valueOf(WDWebX5.getInstance().getLaunchOption());
            if (!TextUtils.isEmpty(errorMsg)) {
                mTbsX5Trace.put("tbs_init_result", "0");
                mTbsX5Trace.put("tbs_init_error", errorMsg);
                mTbsX5Trace.put("tbs_init_launch_option", option);
                mTbsX5Trace.put("tbs_init_core_version", String.valueOf(QbSdk.getTbsVersion(context)));
                mTbsX5Trace.put("tbs_init_sdk_version", String.valueOf(WebView.getTbsSDKVersion(context)));
                WebViewUTUtil.reportX5SDK(mTbsX5Trace);

                ITbsTraceCallback tbsTraceCallback = WDWebX5.getInstance().getTbsTraceCallback();
                if (tbsTraceCallback != null) {
                    tbsTraceCallback.traceSDK(mTbsX5Trace);
                }
            }
        }
    }

    private static void onViewInitCallback(final Context context, TBSInitCallback initCallback, final boolean success) {
        WDWebX5.getInstance().setCoreViewInit(success);
        if (initCallback != null) {
            initCallback.onViewInitFinished(success);
        }

        // The trace callback receives the shared map now, before the background task below adds
        // the result, time and version keys; it sees those keys only if it reads the map later.
        ITbsTraceCallback tbsTraceCallback = WDWebX5.getInstance().getTbsTraceCallback();
        if (tbsTraceCallback != null) {
            tbsTraceCallback.traceSDK(mTbsX5Trace);
        }

        // Reporting and postInit run on the computation executor, and postInit failures are logged
        // instead of propagating.
        VExecutorManager.INSTANCE.computation().execute(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    Log.e(TAG, "x5 view init success");
                    mTbsX5Trace.put("tbs_init_result", "1");
                } else {
                    Log.e(TAG, "x5 view init failure");
                    mTbsX5Trace.put("tbs_init_result", "0");
                }
                String time = String.valueOf(System.currentTimeMillis() - mStartTime);
                mTbsX5Trace.put("tbs_init_time", time);
                mTbsX5Trace.put("tbs_init_launch_option", String.valueOf(WDWebX5.getInstance().getLaunchOption()));
                mTbsX5Trace.put("tbs_init_core_version", String.valueOf(QbSdk.getTbsVersion(context)));
                mTbsX5Trace.put("tbs_init_sdk_version", String.valueOf(WebView.getTbsSDKVersion(context)));
                WebViewUTUtil.reportX5SDK(mTbsX5Trace);
                Log.e(TAG, "x5 view init time : " + time);

                try {
                    postInit(context);
                } catch (Throwable e) {
                    Log.e("WebView", "post init fail", e);
                }
            }
        });
    }

    private static boolean installX5File(final Context context, TbsCoreInfo x5Core, final QbSdk.PreInitCallback preInitCallback) {
        // Returning false tells the caller to run preInit now; true means preInit will be started
        // by the install listener or by the failure path.
        if (context == null || x5Core == null) {
            return false;
        }
        try {
            int version = QbSdk.getTbsVersion(context);

            final int coreVersion = x5Core.getVersion();
            // Example: an installed core version of 0 and a bundled version of 45000 differ, so
            // the install continues; equal versions mean there is nothing to install.
            if (version == coreVersion)
                return false;

            final File eAppElseinf = new File(x5Core.getPath());
            if (!eAppElseinf.exists())
                return false;

            // The SDK installs from a copy beside the source file, for example /data/x5.apk gives
            // /data/x5.apk.tmp; the copy is deleted after the install finishes or fails.
            final File eAppElseinfTmp = new File(eAppElseinf.getAbsolutePath() + ".tmp");

            // Wraps the default listener so that a finished install starts preInit and removes the
            // copy; it is registered before the io task starts, so install events reach it.
            QbSdk.setTbsListener(new TbsListener() {
                @Override
                public void onDownloadFinish(int i) {
                    TBS_LOG_LISTENER.onDownloadFinish(i);
                }

                @Override
                public void onInstallFinish(int i) {
                    TBS_LOG_LISTENER.onInstallFinish(i);
                    initQbSdk(context, preInitCallback);
                    FileUtils2.deleteFile(eAppElseinfTmp);
                }

                @Override
                public void onDownloadProgress(int i) {
                    TBS_LOG_LISTENER.onDownloadProgress(i);
                }
            });

            // Reset, copy and install run on the io executor, off the calling thread.
            VExecutorManager.INSTANCE.io().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Order matters: reset the TBS state, copy the file, then install from the
                        // copy. On failure the copy is deleted and preInit starts here.
                        QbSdk.reset(context);
                        FileUtils2.copyFile(eAppElseinf, eAppElseinfTmp);
                        QbSdk.installLocalTbsCore(context, coreVersion, eAppElseinfTmp.getAbsolutePath());
                    } catch (Throwable e) {
                        Log.e(TAG, "install local x5 core fail", e);
                        FileUtils2.deleteFile(eAppElseinfTmp);
                        initQbSdk(context, preInitCallback);
                    }
                }
            });
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
