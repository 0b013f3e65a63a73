/*
 * Sets up the app's WebView layer at startup: it reads remote WebView configuration into static
 * fields, prepares the WebView data and cache directories, decides whether a separate process must
 * first run dexopt, and builds the X5 configuration handed to WDWebX5Initializer. The config and
 * trace callbacks read the same static fields later. They choose between the system core and a
 * downloaded X5 core, and they start a download when the reported chromeVersion is below the
 * configured minimum. Debug-only toasts and one-time tracking events report download and load
 * progress. Navigation preprocessors and a kdbridge URL interceptor are registered after WebView
 * setup, even when that setup throws.
 */
package com.jalnelix.android.wdb.webview;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.appconfig.ConfigAgent;
import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.tencent.smtt.sdk.QbSdk;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.wdb.webview.processor.FeedbackH5Processor;
import com.jalnelix.android.wdb.webview.processor.PageLoadMonitorProcessor;
import com.jalnelix.android.wdb.webview.processor.UrlInterceptorProcessor;
import com.jalnelix.android.wdb.webview.util.PreferencesUtils;
import com.jalnelix.android.wdb.webview.util.WebViewUtil;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.lib.wdjsbridge.core.JSBridge;
import com.qualator.lib.webview.Configuration;
import com.qualator.lib.webview.ITbsTraceCallback;
import com.qualator.lib.webview.TbsCoreInfo;
import com.qualator.lib.webview.WDInterceptManager;
import com.qualator.lib.webview.WDWebX5;
import com.qualator.lib.webview.WDWebX5Initializer;
import com.qualator.lib.webview.external.interceptor.UrlLoadingInterceptor;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import melrelor.download2.CpuAbi;
import melrelor.download2.DownloadManager;
import melrelor.download2.DownloadTask;

public class WebViewInitializer {

    /**
     * Minimum chromeVersion from the updateX5 config; a reported version below it can trigger the
     * X5 download, and a value of zero or below disables that check.
     */
    private static int X5_UPDATE_MIN_CHROME_VERSION;
    /** X5云控配置是否启用X5内核 */
    private static boolean X5_UPDATE_ENABLE;
    /** X5云控配置是否允许下载X5内核 */
    private static boolean X5_DOWNLOAD_ENABLE;
    /** 与当前ABI匹配的X5内核下载配置 */
    private static DownloadTask X5_UPDATE_TBS_CONFIG;
    /** X5内核的本地路径 */
    private static String X5_UPDATE_TBS_PATH;
    /** Trace下载是否上报过 */
    private static boolean TRACK_DOWNLOAD;
    /** 为 true 时使用系统内核 */
    private static boolean TBS_DEX_OPT_SERVICE_LAUNCH;

    /**
     * Main-looper handler used by toast(), so toasts can be requested from download and trace
     * callbacks on any thread.
     */
    private static Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Blank-page check delay passed to WDWebX5; parseConfig overwrites it from blankPageTime and
     * keeps 5000 when that key is absent.
     */
    private static long mDelayTime = 5000L;
    /**
     * Launch option for the X5 configuration, read from config and forced to 0 by
     * setIndependentProcessToLaunch while dexopt is unfinished.
     */
    private static int mLaunch;
    // 系统版本高于该值时使用系统内核
    private static int mMaxOSVersion = 28;
    /**
     * True unless config sets processToLaunch to false; it gates the dexopt process check and adds
     * HasFinishDexOpt to WebView traces.
     */
    private static boolean isProcessLaunch;
    /**
     * Passed to TbsDexOptService.start; false unless config sets processPrepare.
     */
    private static boolean processPrepare;
    // 崩溃时是否清理WebView缓存
    private static boolean crashWebViewCacheClean;

    public static void init(final Application application) {
        // Set up before initWebView, which calls DownloadManager.getLocalPath through
        // findX5TbsConfig.
        DownloadManager.init(application);
        // Failures are printed and swallowed so the registrations below still run.
        try {
            initWebView(application);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        initUrlIntercept();
        initFeedbackH5Interceptor();

        Nav.registerPreprocessor(new PageLoadMonitorProcessor());

        // Consumes kdbridge URLs by handing each one, as both arguments, to a fresh JSBridge and
        // returning true; null, empty or other URLs return false and are not consumed here.
        WDInterceptManager.getInstance().registerUrlInterceptor(new UrlLoadingInterceptor() {
            @Override
            public boolean shouldOverrideUrlLoading(String url) {
                if (!TextUtils.isEmpty(url) && url.startsWith("kdbridge://")) {
                    JSBridge jsBridge = JSBridge.create(application);
                    jsBridge.handle(url, url, null);
                    return true;
                }
                return false;
            }
        });
    }

    private static void initUrlIntercept() {
        Nav.registerPreprocessor(new UrlInterceptorProcessor());
    }

    private static void initFeedbackH5Interceptor() {
        Nav.registerPreprocessor(new FeedbackH5Processor());
    }

    /**
     * Order matters: parseConfig fills the statics read by the directory, dexopt and builder
     * steps, and setIndependentProcessToLaunch may reset mLaunch to 0 before the builder reads it.
     */
    private static void initWebView(final Application application) {
        ensureWebViewCacheDir(application);
        parseConfig();
        try {
            handleWebViewDir(application);
            WebViewUtil.clearGPUCacheDir(application, crashWebViewCacheClean);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Logs the current chromeVersion for diagnostics.
        Log.e("WebViewInitializer", getChromeVersionNumber(application) + "");
        try {
            setIndependentProcessToLaunch(application);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Configuration.Builder builder = Configuration.newBuilder(application.getApplicationContext())
                .appIdentifier(application.getPackageName(), "WDBuyer")
                .debug(false)
                .launchOption(mLaunch)
                .additionalHttpHeaders(true)
                .configCallback(new WDWebX5.ConfigCallback() {
                    @Override
                    public boolean getWhiteListEnable() {
                        String value = ConfigAgent.getConfigParams("kWDNewWebViewAppConfig", "webViewWhiteListEnable");
                        // An empty or missing value enables the whitelist; otherwise only a
                        // case-insensitive "true" does, so a value like "yes" disables it.
                        return TextUtils.isEmpty(value) || Boolean.valueOf(value);
                    }

                    @Override
                    public String getWhiteListPattern() {
                        return ConfigAgent.getConfigParams("kWDNewWebViewAppConfig", "webViewWhiteListPattern538");
                    }

                    @Override
                    public String getFileUriPattern() {
                        return ConfigCenter.getInstance().getConfigSync(application.getApplicationContext(), "wdFileUriPattern", String.class);
                    }

                    @Override
                    public boolean useSysCore() {
                        // The system core is chosen when the SDK level exceeds mMaxOSVersion (with
                        // the default 28, SDK 29 and above), when TBS_DEX_OPT_SERVICE_LAUNCH is
                        // set, or when no local X5 path is known.
                        return Build.VERSION.SDK_INT > mMaxOSVersion
                                || TBS_DEX_OPT_SERVICE_LAUNCH
                                || TextUtils.isEmpty(X5_UPDATE_TBS_PATH);
                    }
                })
                .setCloseAutoDownload(true)
                .tbsTraceCallback(new ITbsTraceCallback() {
                    // Per-instance guards, so each debug toast appears at most once for this
                    // callback.
                    private boolean downloadToastShown;
                    private boolean loadToastShown;
                    @Override
                    public void traceSDK(Map<String, String> traceInfo) {

                    }

                    @Override
                    public void traceWebView(Map<String, String> traceInfo) {
                        // Every WebView trace records the process-launch flag, plus the stored
                        // dexopt state when that flag is on.
                        traceInfo.put("IsProcessLaunch", String.valueOf(isProcessLaunch));
                        if (isProcessLaunch) {
                            traceInfo.put("HasFinishDexOpt", String.valueOf(PreferencesUtils.getBooleanPreference(application, "has_finish_dexopt").booleanValue()));
                        }
                        try {
                            String chromeVersionStr = traceInfo.get("chromeVersion");
                            if (chromeVersionStr != null) {
                                // A non-numeric chromeVersion throws here, and the catch below
                                // drops the whole check for this trace.
                                int chromeVersion = Integer.parseInt(chromeVersionStr);
                                // Example: with minChromeVersion 80, a reported 72, downloads
                                // enabled and a matching ABI entry, the download starts. The
                                // download call repeats on each such trace, while trackDownload
                                // reports only once.
                                if (X5_UPDATE_TBS_CONFIG != null && chromeVersion < X5_UPDATE_MIN_CHROME_VERSION
                                        && X5_UPDATE_MIN_CHROME_VERSION > 0
                                        && X5_DOWNLOAD_ENABLE) {
                                    DownloadManager.download(X5_UPDATE_TBS_CONFIG);
                                    // 埋点
                                    trackDownload();
                                    // The start toast is shown only while no local core path
                                    // exists.
                                    if (TextUtils.isEmpty(X5_UPDATE_TBS_PATH)) {
                                        if (!downloadToastShown) {
                                            downloadToastShown = true;
                                            toastTbsStartDownload(application, chromeVersion);
                                        }
                                    }
                                }
                                // 加载成功内核是目标内核, toast 提示,方便故障排查使用
                                String tbsCore = traceInfo.get("tbs_webview_core");
                                // Compares the loaded X5 version with the configured one, so the
                                // success toast appears only for the targeted core.
                                if (String.valueOf(WDWebX5.WebViewType.TBS_X5).equals(tbsCore)) {
                                    int tbsVersion = QbSdk.getTbsVersion(application);
                                    if (X5_UPDATE_TBS_CONFIG != null && X5_UPDATE_TBS_CONFIG.version == tbsVersion) {
                                        if (!loadToastShown) {
                                            loadToastShown = true;
                                            toastTbsLoadSuccess(application);
                                        }
                                    }
                                }
                            }
                        } catch (Throwable ignored) {
                        }

                    }

                    @Override
                    public void traceCookieHook(Map<String, String> traceInfo) {

                    }
                });
        // The downloaded core is handed to the builder only when both a matching config entry and
        // a non-empty local path exist.
        if (X5_UPDATE_TBS_CONFIG != null) {
            if (!TextUtils.isEmpty(X5_UPDATE_TBS_PATH)) {
                builder.setX5File(new TbsCoreInfo(X5_UPDATE_TBS_CONFIG.version, X5_UPDATE_TBS_PATH));
            }
        }
        Configuration configuration = builder.build();
        WDWebX5Initializer.init(application.getApplicationContext(), configuration);
        // Applied after WDWebX5Initializer.init, using the delay parsed from config.
        WDWebX5.getInstance().setBlankPageCheckDelayTime(mDelayTime);
    }

    /**
     * Runs only on Android 9 and later. Non-main processes get a separate WebView data directory
     * suffix. The suffixed directory's lock file is then checked, except on SDK 36 devices from
     * the one excluded manufacturer or brand.
     */
    private static void handleWebViewDir(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // Android 9 new feature
            // 非主进程使用独立的 WebView 数据目录
            final String mainProcess = "com.fenvolin.qualator.buyer";
            // Application.getProcessName is available from API 28, which the enclosing check
            // guarantees; the suffix has to be set before this process first uses a WebView.
            if (!mainProcess.equals(Application.getProcessName())) {
                try {
                    WebView.setDataDirectorySuffix("tbs.dex.opt");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Matches either the manufacturer or the brand, case-insensitively.
            boolean isVivo36 = (Build.VERSION.SDK_INT == 36) && ("vivo".equalsIgnoreCase(Build.MANUFACTURER) || "vivo".equalsIgnoreCase(Build.BRAND));
            if (!isVivo36) {
                // vivo 的 SDK 36 设备上跳过文件锁处理
                tryLockOrRecreateFile(context, "tbs.dex.opt");
            }
        }
    }

    /**
     * Android 9.0+ 尝试对 WebView 锁文件加锁，无法加锁时删除并重建锁文件
     */
    private static void tryLockOrRecreateFile(Context context, String tbsDexOpt) {
        // 尝试对 webview 目录做文件锁
        String dataDirPath = context.getDataDir().getAbsolutePath();

        // Builds, for example, <dataDir>/app_webview_tbs.dex.opt/webview_data.lock.
        final String LOCK_FILE_NAME = "/app_webview_" + tbsDexOpt + "/webview_data.lock";
        File lockFile = new File(dataDirPath + LOCK_FILE_NAME);

        // 文件不存在，没必要加锁
        if (!lockFile.exists()) { return; }

        try (RandomAccessFile raf = new RandomAccessFile(lockFile, "rw");
             FileChannel channel = raf.getChannel()) {
            // tryLock returns null when another process holds the lock; a lock obtained here is
            // released at once, because only the check is wanted.
            FileLock lock = channel.tryLock();

            if (lock != null) {
                lock.close();
            } else {
                // The lock is held elsewhere, so the file is deleted and recreated, but recreated
                // only if the delete succeeded.
                createFile(lockFile, lockFile.delete());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any error, the file is deleted if it still exists and recreated only after a
            // successful delete.
            createFile(lockFile, lockFile.exists() ? lockFile.delete() : false);
        }
    }

    /**
     * Creates the file only after a successful delete and only if it is still absent; creation
     * errors are printed and ignored.
     */
    private static void createFile(File lockFile, boolean deleted) {
        try {
            if (deleted) {
                if (!lockFile.exists()) {
                    lockFile.createNewFile();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A directory, an absent path or a deletable plain file leads to making sure the directory
     * exists; a file that cannot be deleted is scheduled for removal at VM exit.
     */
    private static void ensureWebViewCacheDir(Application application) {
        File webViewCacheDir = new File(application.getCacheDir(), "WebView");
        // 同名的非目录文件无法删除时，退出时再删除；否则确保目录存在
        if (webViewCacheDir.isDirectory() || !webViewCacheDir.exists() || webViewCacheDir.delete() || webViewCacheDir.delete()) {
            if (!webViewCacheDir.exists() && !webViewCacheDir.mkdirs()) {
                webViewCacheDir.mkdirs();
            }
        } else {
            webViewCacheDir.deleteOnExit();
        }
    }

    /**
     * Reloads the config-driven statics on each call. A missing X5WebViewConfig falls back to
     * launch 0, processToLaunch true, blankPageTime 5000, maxOSVersion 28 and processPrepare
     * false.
     */
    private static void parseConfig() {
        JSONObject webViewConfig = ConfigUtil.getConfig("X5WebViewConfig");
        mLaunch = webViewConfig != null ? webViewConfig.optInt("launch", 0) : 0;
        isProcessLaunch = webViewConfig == null || webViewConfig.optBoolean("processToLaunch", true);
        mDelayTime = webViewConfig != null ? webViewConfig.optLong("blankPageTime", 5000L) : 5000L;
        mMaxOSVersion = webViewConfig != null ? webViewConfig.optInt("maxOSVersion", 28) : 28;
        JSONObject appConfig = ConfigUtil.getConfig("kWDNewWebViewAppConfig");
        // Off unless kWDNewWebViewAppConfig explicitly enables it.
        crashWebViewCacheClean = appConfig != null && appConfig.optBoolean("crashWebViewCacheClean", false);
        processPrepare = webViewConfig != null && webViewConfig.optBoolean("processPrepare", false);
        // With a null webViewConfig, this call throws inside findX5TbsConfig's try and leaves the
        // X5 fields unchanged.
        findX5TbsConfig(webViewConfig);
    }

    private static void setIndependentProcessToLaunch(Application application) {
        // Skipped entirely when process launch is off.
        if (!isProcessLaunch) { return; }
        if (X5_UPDATE_TBS_CONFIG != null && !TextUtils.isEmpty(X5_UPDATE_TBS_PATH)) {
            // 记录tbsName，更新时，标记has_finish_dexopt为false
            String tbsName = X5_UPDATE_TBS_CONFIG.fileName;
            // When the configured core file name differs from the stored x5tbsName, the new name
            // is saved and has_finish_dexopt is reset, so a new core goes through dexopt in the
            // separate process again.
            if (!Objects.equals(PreferencesUtils.getStringPreference(application.getApplicationContext()
                    , "x5tbsName")
                    , tbsName)) {
                PreferencesUtils.setStringPreference(application.getApplicationContext()
                        , "x5tbsName", tbsName);
                PreferencesUtils.setBooleanPreference(application.getApplicationContext()
                        , "has_finish_dexopt", false);
            }
        }
        // Until has_finish_dexopt is true, each init forces launch option 0 and starts
        // TbsDexOptService.
        if (!PreferencesUtils.getBooleanPreference(application, "has_finish_dexopt")) {
            // 尚未完成 dexopt，使用独立进程启动
            mLaunch = 0;
            TbsDexOptService.start(application, processPrepare);
            Log.e("WDWebX5Initializer", "use independent process to launch webview");
        }
    }


    /**
     * Get chromeVersion of the WebView.
     *
     * @param context Context
     */
    public static int getChromeVersionNumber(Context context) {
        // Delegates to WebViewUtil.
        return WebViewUtil.getChromeVersionNumber(context);
    }

    /**
     * Reads updateX5 and stores minChromeVersion, x5Enable and downloadEnable. It then takes the
     * first download entry that has a non-empty name, url and abi, a positive version, and an abi
     * equal to the device ABI. Later matches are ignored, and with no match the download config
     * and path stay as they were.
     */
    private static void findX5TbsConfig(JSONObject config) {
        try {
            JSONObject x5Config = config.optJSONObject("updateX5");
            if (x5Config == null) {
                return;
            }
            int minChromeVersion = x5Config.optInt("minChromeVersion");
            X5_UPDATE_MIN_CHROME_VERSION = minChromeVersion;
            boolean enableX5 = x5Config.optBoolean("x5Enable");
            X5_UPDATE_ENABLE = enableX5;
            X5_DOWNLOAD_ENABLE = x5Config.optBoolean("downloadEnable");
            JSONArray downloadConfig = x5Config.optJSONArray("download");
            if (downloadConfig != null) {
                for (int i = 0; i < downloadConfig.length(); i++) {
                    JSONObject item = downloadConfig.optJSONObject(i);
                    if (item != null) {
                        int version = item.optInt("version");
                        String name = item.optString("name");
                        String url = item.optString("url");
                        String abi = item.optString("abi");
                        // Example: an entry with version 0 or an empty url is skipped even if its
                        // abi matches.
                        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(url) || TextUtils.isEmpty(abi) || version <= 0) {
                            continue;
                        }
                        if (Objects.equals(CpuAbi.getAbi(), abi)) {
                            X5_UPDATE_TBS_CONFIG = new DownloadTask(abi, version, name, url);
                            X5_UPDATE_TBS_PATH = DownloadManager.getLocalPath(X5_UPDATE_TBS_CONFIG);
                            return;
                        }

                    }
                }
            }
        } catch (Throwable throwable) {
        }
    }

    /**
     * Reports x5Enable from the last parsed updateX5 config; false before any config sets it.
     */
    public static boolean isX5UpdateEnable() {
        return X5_UPDATE_ENABLE;
    }

    /**
     * Debug-only: shows the start toast and registers a listener that toasts success, failure and
     * progress.
     */
    private static void toastTbsStartDownload(final Context context, int chromeVersion) {
        try {
            if (!BPluginDebugUtil.isDebug()) {
                return;
            }
            toast(context,"开始下载X5内核, WebView的chromeVersion: " + chromeVersion + "小于" + X5_UPDATE_MIN_CHROME_VERSION);
            DownloadManager.addListener(new DownloadManager.DownloadCallback() {
                private int lastReportedPercent;
                @Override
                public void onSuccess(DownloadTask task, String path) {
                    toast(context,"X5内核下载成功，重启后才生效");
                }

                @Override
                public void onProgress(DownloadTask task, float progress) {
                    // Progress is treated as a 0–1 fraction. A toast fires only when the percent
                    // rises more than 5 above the last shown value: 7% shows (7-0), 12% is skipped
                    // (5), and 13% shows (6).
                    int progressPercent = (int) (progress * 100);
                    if (progressPercent - lastReportedPercent > 5) { // 进度增加超过5%时提示一次
                        lastReportedPercent = progressPercent;
                        toast(context,"X5内核下载进度" + lastReportedPercent + "%");
                    }
                }

                @Override
                public void onFail(DownloadTask task, Throwable throwable) {
                    toast(context, "X5内核下载失败");
                }
            });
        } catch (Throwable ignored) {

        }
    }

    /**
     * Shown only when BPluginDebugUtil reports debug; errors are ignored.
     */
    private static void toastTbsLoadSuccess(final Context context) {
        try {
            if (!BPluginDebugUtil.isDebug()) {
                return;
            }
            toast(context,"X5内核加载成功");
        } catch (Throwable ignored) {

        }
    }

    /**
     * Posts to the main looper, so callers on any thread can show toasts.
     */
    private static void toast(final Context context, final String message) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                ToastManager.appDefaultToast(context, message);
            }
        });
    }

    /**
     * Guarded by TRACK_DOWNLOAD, so it runs once per process. It reports arg1 "0" when the
     * download is started, then registers a listener that reports "1" on success and "-1" on
     * failure under the same event id.
     */
    private static void trackDownload() {
        try {
            if (TRACK_DOWNLOAD) { return; }
            TRACK_DOWNLOAD = true;
            WDUT.trackEvent(UTEventInfo.newBuilder()
                    .setEventId(3512)
                    .setArg1("0")
                    .build());
            DownloadManager.addListener(new DownloadManager.DownloadCallback() {
                @Override
                public void onSuccess(DownloadTask task, String path) {
                    try {
                        WDUT.trackEvent(UTEventInfo.newBuilder()
                                .setEventId(3512)
                                .setArg1("1")
                                .build());
                    } catch (Throwable ignored) {
                    }
                }

                @Override
                public void onProgress(DownloadTask task, float progress) {}

                @Override
                public void onFail(DownloadTask task, Throwable throwable) {
                    try {
                        WDUT.trackEvent(UTEventInfo.newBuilder()
                                .setEventId(3512)
                                .setArg1("-1")
                                .build());
                    } catch (Throwable ignored) {
                    }
                }
            });
        } catch (Throwable ignored) {

        }
    }
}
