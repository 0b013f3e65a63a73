/*
 * Sets up crash reporting, hot patching and exception guarding for the app, once per process,
 * through a lazily created singleton that initializes PrivacyStatus when it is built.
 * installTinker, initBugly and initWdbCrash each return early for a new user and set a flag after
 * they succeed, so a repeated call does nothing. initBugly configures CrashReport and chains its
 * own uncaught exception handler in front of the previous default one. On API 28 it also starts a
 * narrow guard, and it attaches WebView and startup details as user data. Native crash reporting
 * is switched by channel and by the config center key nc_channel, and is reapplied whenever that
 * key changes.
 */
package com.fenvolin.qualator.buyer.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.widget.Toast;

import com.android.jalnelix.lib.dync.monitor.DeployTraceReporter;
import com.android.jalnelix.lib.dync.monitor.JalnelixLoadReporter;
import com.android.jalnelix.lib.dync.monitor.JalnelixPatchReporter;
import com.fenvolin.qualator.buyer.crash.WDBCrash;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.listener.DefaultPatchListener;
import com.tencent.tinker.lib.patch.UpgradePatch;
import com.tencent.tinker.lib.service.DefaultTinkerResultService;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.jalnelix.android.lib.guard.AppGuard;
import com.jalnelix.android.lib.guard.cockroach.GuardExceptionHandler;
import com.jalnelix.android.lib.protocol.thor.ThorChecker;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.main.ui.activity.MainTabsActivity;
import com.jalnelix.channel.VDAppChannel;
import com.qualator.configcenter.ConfigCenter;
import com.qualator.framework.bundle.BundleResetHelper;
import com.qualator.framework.init.AppStatusMonitor;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public class BeforeApplicationInitHelper {
    /**
     * Volatile so that the double-checked locking in getInstance never lets another thread see a
     * partly constructed helper.
     */
    private static volatile BeforeApplicationInitHelper instance;

    /**
     * Holds the context from the first getInstance call. appendStartModel and shouldDisableBugly
     * use it later.
     */
    private Context context;

    private BeforeApplicationInitHelper(Context context) {
        this.context = context;
        // PrivacyStatus is initialized before getInstance returns, so isPrivacyAccepted and
        // isNewUser can be called right after it.
        PrivacyStatus.getInstance().init(context);
    }

    /**
     * Only the first call builds the instance. The context passed on every later call is ignored.
     */
    public static BeforeApplicationInitHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (BeforeApplicationInitHelper.class) {
                if (instance == null) {
                    instance = new BeforeApplicationInitHelper(context);
                }
            }
        }
        return instance;
    }

    /**
     * 是否开启native crash监控：debug包和1000n渠道保持开启，23及以下系统关闭，其余由配置中心nc_channel决定
     */
    public static void shouldOpenNativeReport(Application application) {
        String channelValue = VDAppChannel.getChannel(application);
        // These two channels return without touching native reporting, so it stays as initBugly
        // enabled it.
        if ("debug".equals(channelValue) || "1000n".equals(channelValue)) {
            return;
        }
        // On API 23 and below native reporting is closed for good, and no config listener is
        // registered.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            CrashReport.closeNativeReport();
            return;
        }

        try {
            // A failed synchronous read is only printed. The change listener below is still
            // registered, so a later config push can still apply.
            String config = ConfigCenter.getInstance().getConfigSync(application, "nc_channel", String.class);
            closeOrOpenNative(application, config, channelValue);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The channel is captured once here, and every later change of nc_channel is checked
        // against that same value.
        ConfigCenter.getInstance().addConfigChangedListener(application, "nc_channel", (key, o) -> onNativeChannelChanged(application, channelValue, key, o));
    }

    private static void onNativeChannelChanged(Application application, String channelValue, String key, Object o) {
        // A null new value is ignored, so removing the key leaves the current state as it is.
        if (o == null) return;
        try {
            closeOrOpenNative(application, o.toString(), channelValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void closeOrOpenNative(Application application, String value, String channelValue) {
        try {
            // Every branch in this method can only close native reporting; none of them reopens
            // it. An empty or missing config closes it.
            if (TextUtils.isEmpty(value)) {
                CrashReport.closeNativeReport();
                return;
            }
            // This is a substring test on the raw config text. For example, channel "1013n" with
            // config "1000n,1013n" matches and stays open, while config "1000n" closes it.
            if (!value.contains(channelValue)) {
                CrashReport.closeNativeReport();
            } else {
                //三星设备 且为64位手机但应用是32位就关闭
                if (Build.MANUFACTURER.equals("samsung") && AppUtil.is64Device() && !AppUtil.is64Process()) {
                    CrashReport.closeNativeReport();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否打开anr检测，只对debug、1000n、1013n渠道包打开anr监控
     */
    public static boolean shouldOpenAnrReport(Context context) {
        String channelValue = VDAppChannel.getChannel(context);
        // ANR monitoring is on for exactly these three channels and off for all others, including
        // an unknown or null channel.
        if ("debug".equals(channelValue) || "1000n".equals(channelValue) || "1013n".equals(channelValue)) {
            return true;
        }
        return false;
    }

    /**
     * 判断用户当前是否有同意隐私协议
     */
    public boolean isPrivacyAccepted() {
        return PrivacyStatus.getInstance().isAccepted();
    }

    /**
     * 判断用户是否为新用户
     *
     * @return true:新用户
     */
    public boolean isNewUser() {
        return PrivacyStatus.getInstance().isNewUser();
    }

    private ApplicationLike applicationLike;
    private boolean buglyInitialized = false;
    private boolean wdbCrashInitialized = false;

    private boolean tinkerInstalled = false;

    public void setApplicationLike(ApplicationLike applicationLike) {
        this.applicationLike = applicationLike;
    }

    public void installTinker() {
        Log.i("TinkerInit", "processName is " + com.fenvolin.qualator.buyer.util.AppUtil.getCurrentProcessName(com.fenvolin.qualator.buyer.util.AppUtil.getAppContext()) + " __ installTinker , initTinker is " + tinkerInstalled + "__isNewUser() is " + isNewUser()
                + "__Tinker.isTinkerInstalled() is " + Tinker.isTinkerInstalled() + "__applicationLike is null " + (applicationLike == null));
        // The early exits run in order: already installed by this helper, a new user, Tinker
        // already installed elsewhere, or setApplicationLike not yet called. The flag is set only
        // at the end, so a call made before applicationLike is set can succeed later.
        if (tinkerInstalled) {
            return;
        }
        if (isNewUser()) {
            return;
        }
        if (Tinker.isTinkerInstalled()) {
            return;
        }
        if (applicationLike == null) return;
        JalnelixLoadReporter jalnelixLoadReporter = new JalnelixLoadReporter(applicationLike.getApplication());//上报tinker加载信息
        JalnelixPatchReporter jalnelixPatchReporter = new JalnelixPatchReporter(applicationLike.getApplication());//上报tinker补丁信息
        DefaultPatchListener jalnelixPatchListener = new DefaultPatchListener(applicationLike.getApplication());
        UpgradePatch jalnelixUpgradePatch = new UpgradePatch();
        // Installs Tinker with the load reporter, the patch reporter, the default listener, the
        // default result service and UpgradePatch. Deploy tracing starts only after the install.
        TinkerInstaller.install(applicationLike, jalnelixLoadReporter, jalnelixPatchReporter, jalnelixPatchListener, DefaultTinkerResultService.class, jalnelixUpgradePatch);
        DeployTraceReporter.getInstance(applicationLike.getApplication()).init();
        tinkerInstalled = true;
    }

    public void initBugly(Application application) {
        if (buglyInitialized) return;
        if (isNewUser()) return;
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(application);
        strategy.setAppChannel(VDAppChannel.getChannel(application));
        // Both ANR switches use the same channel check, so they are always on or off together.
        strategy.setEnableANRCrashMonitor(shouldOpenAnrReport(application));
        strategy.setEnableCatchAnrTrace(shouldOpenAnrReport(application));
        strategy.setEnableNativeCrashMonitor(true);
        // Uploads are enabled only in the main process. Other processes still collect crashes.
        strategy.setUploadProcess(com.fenvolin.qualator.buyer.util.AppUtil.isMainProcess(application));
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                // Falls back to an empty map when the parent callback returns null, so CrashReport
                // always gets a map back.
                Map<String, String> userExtraDatas = super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
                if (userExtraDatas == null) {
                    userExtraDatas = new HashMap<>();
                }
                return userExtraDatas;
            }
        });
        CrashReport.initCrashReport(application, BPluginDebugUtil.isDebug() ? "YOUR_BUGLY_DEBUG_APP_ID" : "YOUR_BUGLY_APP_ID", false, strategy);

        // The previous default handler is read before it is replaced. Any crash not ended by a
        // kill below is still passed on to it.
        final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                // This branch runs first and excludes all the others. When ThorChecker reports
                // enabled or active, or the API is 23 or lower, a non-debug build closes Bugly and
                // then passes the crash on.
                if (shouldDisableBugly() && !BPluginDebugUtil.isDebug()) {
                    CrashReport.closeBugly();
                } else if (throwable instanceof RuntimeException) {
                    String exMessage = throwable.getMessage();
                    // A missing WebView package closes Bugly and ends the process. The previous
                    // handler is never reached, so that crash is not passed on.
                    if (exMessage != null && exMessage.contains("Package not found: com.google.android.webview")) {
                        CrashReport.closeBugly();
                        Process.killProcess(Process.myPid());
                        System.exit(0);
                    } else if (exMessage != null && exMessage.contains("Package not found: com.android.webview")) {
                        CrashReport.closeBugly();
                        Process.killProcess(Process.myPid());
                        System.exit(0);
                    }
                    // This sits inside the RuntimeException branch, so the cache-directory check
                    // applies only to IllegalArgumentException and kills the process in the same
                    // way.
                    if (throwable instanceof IllegalArgumentException) {
                        if (exMessage != null && exMessage.contains("/com.fenvolin.qualator.buyer/cache/WebView is not a directory")) {
                            CrashReport.closeBugly();
                            Process.killProcess(Process.myPid());
                            System.exit(0);
                        }
                    } else if ((throwable != null & throwable.getCause() != null) && throwable.getCause() instanceof InflateException
                            && (throwable.getMessage().contains("Resources$NotFoundException") || throwable.getMessage().contains("android.view.InflateException"))) {
                        // The counter in the resource_not_found prefs spreads recovery over two
                        // crashes. The first matching crash moves it from 0 to 1. The next one
                        // finds 1, resets all bundles and stores 0 again. commit writes
                        // synchronously, so the value is saved before the process dies.
                        try {
                            int count = application.getSharedPreferences("resource_not_found", Context.MODE_PRIVATE).getInt("fix_for_resource_count", 0);
                            if (count >= 1) {
                                BundleResetHelper.resetAllBundles(application);
                                application.getSharedPreferences("resource_not_found", Context.MODE_PRIVATE).edit().putInt("fix_for_resource_count", 0).commit();
                            } else {
                                application.getSharedPreferences("resource_not_found", Context.MODE_PRIVATE).edit().putInt("fix_for_resource_count", count + 1).commit();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (isSqliteCantOpenException(throwable)) {
                        // Closes Bugly for the same SQLITE_CANTOPEN pattern that the guards catch.
                        CrashReport.closeBugly();
                    }
                } else if (throwable instanceof TimeoutException && "FinalizerWatchdogDaemon".equals(thread.getName())) {
                    // A TimeoutException is matched only when it comes from the finalizer watchdog
                    // thread.
                    CrashReport.closeBugly();
                }
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, throwable);
                }
            }
        };
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
        // Applies only outside the main process, and only when the upper-cased brand equals this
        // literal.
        if (!com.fenvolin.qualator.buyer.util.AppUtil.isMainProcess(application)) {
            if ("VIVO".equals(Build.BRAND.toUpperCase())) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        while (true) {
                            try {
                                // The nested loop runs the main queue inside this posted task, so
                                // exceptions from later messages arrive in this catch. A message
                                // containing the notification text is swallowed by returning to
                                // the outer loop that ran this task; any other exception is
                                // rethrown.
                                Looper.loop();
                            } catch (Throwable e) {
                                e.printStackTrace();
                                String exMessage = e.getMessage();
                                if (exMessage != null && exMessage.contains("Bad notification posted from package")) {
                                    return;
                                } else {
                                    throw e;
                                }
                            }
                        }
                    }
                });
            }
        }
        // The flag is set before the extras below run, so the guard and the user data are added
        // once per instance.
        buglyInitialized = true;
        initAppGuardOnP(application);
        appendWebViewVersion(application);
        appendStartModel();
    }

    private void appendStartModel() {
        String startupTag = StartUpModel.getInstance().getStartUpTag();
        // An empty tag is stored as the text "null", so the key is always present in reports.
        if (TextUtils.isEmpty(startupTag)) {
            CrashReport.putUserData(context, "startUpModel", "null");
        } else {
            CrashReport.putUserData(context, "startUpModel", startupTag);
        }
    }

    /**
     * 初始化wdbCrash监听器
     */
    public void initWdbCrash(Context context) {
        // Like the other initializers, it returns early for a new user and runs at most once per
        // instance.
        if (wdbCrashInitialized) return;
        if (isNewUser()) return;
        WDBCrash.init(context);
        wdbCrashInitialized = true;
    }

    //Android P 上只启动异常防护
    private void initAppGuardOnP(Application application) {
        // The check is for API 28 exactly, not for 28 and above.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.P) {
            return;
        }
        // Only the SQLITE_CANTOPEN pattern is caught here, and its handler just prints the stack
        // without reporting it.
        AppGuard.startOnlyGuard(application, new GuardExceptionHandler() {

            @Override
            protected void onUncaughtException(Thread thread, Throwable throwable) {
                throwable.printStackTrace();
            }

            @Override
            protected boolean shouldCatch(Throwable throwable) {
                return isSqliteCantOpenException(throwable);
            }
        });
    }

    private boolean appGuardStarted = false;

    /**
     * Unlike the other initializers, this one is not gated on isNewUser. Only its own flag stops a
     * second start.
     */
    public void startAppGuard(final Application application) {
        if (appGuardStarted) {
            return;
        }
        AppGuard.startAll(application, new GuardExceptionHandler() {
            @Override
            protected void onUncaughtException(Thread thread, Throwable throwable) {
                try {
                    // Records the guard state before posting. Any failure here is swallowed so
                    // that the report below still goes out.
                    CrashReport.putUserData(application, "appGuarded", String.valueOf(AppGuard.getGuardState()));
                } catch (Throwable e) {
                    // ignore
                }
                if (BPluginDebugUtil.isDebug()) {
                    Toast.makeText(application, "已捕获异常：" + throwable.getMessage(), Toast.LENGTH_LONG).show();
                }

                CrashReport.setUserSceneTag(application, 81111);
                // The crash is reported as a caught exception, so it reaches Bugly even though the
                // guard keeps the app running.
                CrashReport.postCatchedException(throwable, thread);
                trackCrashEvent("caughtException", throwable);
            }

            @Override
            protected void onCrashRecover(Throwable throwable) {
                Activity topActivity = AppStatusMonitor.getTopActivity();
                // After a recovery, the top activity is finished unless it is MainTabsActivity or
                // there is none, which leaves the main tabs screen on top.
                if (topActivity != null && !(topActivity instanceof MainTabsActivity)) {
                    topActivity.finish();
                }
            }

            @Override
            protected boolean shouldCatch(Throwable throwable) {
                // Uses the same predicate as the API 28 guard and the uncaught handler, so all
                // three agree on which SQLite failures they handle.
                return isSqliteCantOpenException(throwable);
            }

            //UT上报
            private void trackCrashEvent(String callbackType, Throwable throwable) {
                try {
                    // Log.getStackTraceString returns an empty string for a null cause, so arg3 is
                    // blank when there is no cause.
                    String cause = Log.getStackTraceString(throwable.getCause());
                    UTEventInfo.Builder builder = new UTEventInfo.Builder().setEventId(3310).setPage("Crash_Proguard");
                    // For example, a message "x" gives arg1 "caughtException-x".
                    builder.setArg1(callbackType + "-" + throwable.getMessage());
                    builder.setArg2(throwable.getClass().getName());
                    builder.setArg3(cause);
                    WDUT.trackEvent(builder.build());
                } catch (Throwable ignore) {
                }
            }
        });
        appGuardStarted = true;
    }

    private boolean isSqliteCantOpenException(Throwable throwable) {
        if (throwable == null) return false;
        // Matches a SQLiteException either at the top level or as the direct cause. Deeper causes
        // are not checked.
        final boolean isSqliteException = throwable instanceof SQLiteException ||
                (throwable.getCause() != null && throwable.getCause() instanceof SQLiteException);
        if (!isSqliteException) {
            return false;
        }

        // Only the cause's stack is searched. A SQLiteException thrown with no cause gives an
        // empty stack, so the method returns false.
        final String stack = Log.getStackTraceString(throwable.getCause());
        // The cause stack must mention both the androidx loader package and ContentResolver.query.
        // Error code 14 may appear in either the top message or that stack.
        return isSqliteException &&
                stack.contains("androidx.loader.content")
                && (throwable.getMessage().contains("Sqlite code 14 SQLITE_CANTOPEN") ||
                stack.contains("Sqlite code 14 SQLITE_CANTOPEN"))
                && stack.contains("ContentResolver.query");
    }

    //满足ThorChecker任一条件或系统版本在23及以下时关闭bugly
    private boolean shouldDisableBugly() {
        // Bugly is disabled if either ThorChecker check is true, or if the system is API 23 or
        // older.
        if (ThorChecker.isEnabled(context) || ThorChecker.isActive(context)) {
            return true;
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return true;
        }
        return false;
    }

    private void appendWebViewVersion(Context context) {
        String webViewVersion = null;
        String webViewPackageName = null;
        List<String> packageNameList = new ArrayList<>();
        packageNameList.add("com.android.webview");
        packageNameList.add("com.google.android.webview");
        // The packages are tried in list order, and the first one with a non-empty version wins.
        for (String packageName : packageNameList) {
            webViewVersion = getPackageVersion(context, packageName);
            if (!TextUtils.isEmpty(webViewVersion)) {
                webViewPackageName = packageName;
                break;
            }
        }

        // Falls back to the provider name reported by the system only when neither fixed package
        // is installed.
        if (TextUtils.isEmpty(webViewVersion)) {
            String packageName = getWebViewPackName();
            webViewVersion = getPackageVersion(context, packageName);
            if (!TextUtils.isEmpty(webViewVersion)) {
                webViewPackageName = packageName;
            }
        }

        // When no version is found, only the placeholder text "null" is recorded. Model and brand
        // are added only when a version is found.
        if (TextUtils.isEmpty(webViewVersion)) {
            CrashReport.putUserData(context, "WebViewVersion", "null");
        } else {
            CrashReport.putUserData(context, "WebViewVersion", webViewVersion);
            CrashReport.putUserData(context, "WebViewPackageName", webViewPackageName);
            try {
                CrashReport.putUserData(context, "Model", Build.MODEL);
                CrashReport.putUserData(context, "Brand", Build.BRAND);
            } catch (Exception e) {
            }
        }
    }

    private String getPackageVersion(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            // The lookup goes through the privacy proxy wrapper. A package that is not installed
            // throws, and that is turned into null.
            PackageInfo packageInfo = PrivacyProxyCall.Proxy.getPackageInfo(context.getPackageManager(), packageName, 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private String getWebViewPackName() {
        try {
            // On API 21 to 23 the name is read from WebViewFactory, and on later versions from
            // WebViewUpdateService. Any reflection failure gives null, which getPackageVersion
            // treats as not found.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                Class<?> webViewFactoryClass = Class.forName("android.webkit.WebViewFactory");
                Method method = webViewFactoryClass.getMethod("getWebViewPackageName");
                return (String) method.invoke(null);
            } else {
                Class<?> webViewUpdateServiceClass = Class.forName("android.webkit.WebViewUpdateService");
                Method method = webViewUpdateServiceClass.getMethod("getCurrentWebViewPackageName");
                return (String) method.invoke(null);
            }
        } catch (Throwable e) {
            return null;
        }
    }

    public static final String PRIVACY_DIALOG_FLAG_600 = "show_priacyDialog_6.0.0";
    public static final String PRIVACY_DIALOG_FLAG_706 = "show_priacyDialog706";

}
