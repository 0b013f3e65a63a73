/*
 * Sets up crash capture for the whole process through static methods. init builds or takes an
 * InitParameters and records the app id, version and log directory in static fields. It then
 * passes the settings, in order, to the file manager, the activity monitor, the Java crash, ANR
 * and native handlers, and finally prunes old tombstones. In the default setup the handlers report
 * through defaultCrashCallback, which passes each report to the callbacks added by
 * registerCallback or registerCallbackAtFirst. Registering also runs a default init, so callbacks
 * may be added before or after setup. Only the first init call does any work; later calls return
 * 0.
 */
package com.jalnelix.android.lib.crash;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WDCrash {
    /**
     * Replaced in init by InitParameters.logger when that is non-null; otherwise this
     * DefaultLogger stays in use.
     */
    private static ILogger logger = new DefaultLogger();
    /**
     * Becomes true as soon as any init(Context, InitParameters) call begins, and is never reset.
     */
    private static boolean initialized = false;
    /**
     * Package name of the application context, or "unknown" when that is empty; passed to the
     * Java, ANR and native handlers.
     */
    private static String appId;
    private static String appVersion;
    private static String logDir;
    /**
     * Volatile and created lazily by the register methods as a CopyOnWriteArrayList, so a crash
     * thread can iterate it while another thread adds to it; null until the first registration.
     */
    private static volatile List<ICrashCallback> sCallbackList;
    /**
     * Wall-clock milliseconds taken at the first init call, even one that returns -1; 0 until
     * then.
     */
    private static long initTime = 0;

    /**
     * Every member is static; the private constructor prevents instances.
     */
    private WDCrash() {

    }

    public static long getInitTime() {
        return initTime;
    }

    /**
     * 向SDK注册崩溃回调
     * 也可以在SDK初始化完成之后调用
     *
     * @param context  context
     * @param callback 回调函数
     */
    public static void registerCallback(Context context, ICrashCallback callback) {
        // A null context or callback makes the call a no-op, and no initialisation happens either.
        if (context == null) {
            return;
        }
        if (callback == null) {
            return;
        }
        // Runs the default init only if no init has run yet, so an earlier custom init keeps its
        // parameters.
        init(context);
        if (sCallbackList == null) {
            sCallbackList = new CopyOnWriteArrayList<>();
        }
        // There is no duplicate check, so the same callback added twice is called twice per crash.
        sCallbackList.add(callback);
    }

    /**
     * 向SDK注册崩溃回调，并放在回调列表的最前面
     *
     * @param context  context
     * @param callback 回调函数
     */
    public static void registerCallbackAtFirst(Context context, ICrashCallback callback) {
        if (context == null) {
            return;
        }
        if (callback == null) {
            return;
        }
        init(context);
        if (sCallbackList == null) {
            sCallbackList = new CopyOnWriteArrayList<>();
        }
        // Index 0 places this callback ahead of all earlier ones in the order defaultCrashCallback
        // walks the list.
        sCallbackList.add(0, callback);
    }

    /**
     * 获取sCallbackList
     *
     * @return copied sCallbackList
     */
    public static List<ICrashCallback> getRegisteredCallback() {
        // Returns null, not an empty list, when nothing is registered; otherwise a snapshot
        // ArrayList, so editing the result does not change the registered callbacks.
        if (sCallbackList == null || sCallbackList.size() == 0) {
            return null;
        }
        return new ArrayList<>(sCallbackList);
    }

    /**
     * Given to the handlers as their callback by the default init; forwards each report to every
     * non-null registered callback in list order.
     */
    private static final ICrashCallback defaultCrashCallback = new ICrashCallback() {
        @Override
        public void onCrash(int type, String filePath, String mapFilePath, long time) {
            if (sCallbackList == null) {
                return;
            }
            if (sCallbackList.size() <= 0) {
                return;
            }
            // Iterating a CopyOnWriteArrayList walks a snapshot, so a registration during dispatch
            // neither throws nor is seen by this crash.
            for (ICrashCallback callback : sCallbackList) {
                if (callback != null) {
                    // Each callback has its own try/catch, so one that throws an Exception does
                    // not stop the remaining callbacks.
                    try {
                        callback.onCrash(type, filePath, mapFilePath, time);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Default setup: sets the Java crash thread-name patterns and the native crash ignore-thread
     * patterns, a trace depth of 10 for both, and routes Java, native and ANR reports to
     * defaultCrashCallback.
     */
    public static int init(Context context) {
        // This unsynchronised check only avoids building parameters on repeat calls; the
        // synchronized overload checks again.
        if (initialized) {
            return 0;
        }

        InitParameters parameters = new InitParameters();
        parameters.setJavaCrashThreadFilters(new String[]{"^main$", "^Binder:.*", ".*Finalizer.*"});
        parameters.setJavaCrashTraceDepth(10);
        parameters.setJavaCrashCallback(defaultCrashCallback);
        parameters.setNativeCrashIgnoreThreads(new String[]{"^Signal Catcher$", "^Jit thread pool$", ".*(R|r)ender.*", ".*Chrome.*"});
        parameters.setNativeCrashTraceDepth(10);
        parameters.setNativeCrashCallback(defaultCrashCallback);
        parameters.setAnrCallback(defaultCrashCallback);

        // These override the InitParameters defaults: log file count 2 instead of 0, file size 512
        // instead of 128, Java timeout, retry delay and buffer size 500 instead of 50, 50 and 200,
        // and a log interval of 1000 ms instead of 5000.
        parameters.setLogFileCount(2);
        parameters.setLogFileSize(512);
        parameters.setJavaCrashTimeout(500);
        parameters.setJavaCrashRetryDelay(500);
        parameters.setJavaCrashBufferSize(500);
        parameters.setLogIntervalMs(1000);

        return init(context, parameters);
    }

    /**
     * Returns 0 when already initialised or when no native handler is needed, -1 for a null
     * context, and otherwise the result of NativeHandler.initialize. It is synchronized so two
     * threads cannot both pass the initialized check.
     */
    public static synchronized int init(Context context, InitParameters params) {
        if (initialized) {
            return 0;
        }
        // Set before the context is checked, so a call that returns -1 still counts as the one
        // initialisation.
        initialized = true;

        initTime = System.currentTimeMillis();
        if (context == null) {
            return -1;
        }

        // The given context is used only when getApplicationContext returns null.
        Context appContext = context.getApplicationContext();
        if (appContext == null) {
            appContext = context;
        }

        InitParameters p = params;
        // With no parameters the InitParameters defaults apply, and only the Java and native
        // callbacks are routed to the registered list; anrCallback stays null.
        if (p == null) {
            p = new InitParameters();
            p.setJavaCrashCallback(defaultCrashCallback);
            p.setNativeCrashCallback(defaultCrashCallback);
        }
        if (p.logger != null) {
            logger = p.logger;
        }
        String packageName = appContext.getPackageName();
        appId = packageName;
        if (TextUtils.isEmpty(packageName)) {
            appId = "unknown";
        }
        // A missing version or log directory is written back into p, so the handlers below receive
        // the same values that are stored in appVersion and logDir.
        if (TextUtils.isEmpty(p.version)) {
            p.version = Util.getAppVersion(appContext);
        }
        appVersion = p.version;

        if (TextUtils.isEmpty(p.logDir)) {
            // For example, a files directory of <files>/ yields <files>/tombstones.
            p.logDir = appContext.getFilesDir() + "/tombstones";
        }
        logDir = p.logDir;

        final int pid = Process.myPid();
        String processName = null;
        // The process name is looked up only when the Java or ANR handler may use it; otherwise
        // processName stays null.
        if (p.javaCrashEnabled || p.anrEnabled) {
            processName = Util.getProcessName(appContext, pid);
            // ANR handling only runs in the main process
            if (p.anrEnabled && (TextUtils.isEmpty(processName) || !processName.equals(packageName))) {
                p.anrEnabled = false;
            }
        }
        // init file manager
        FileManager.getInstance().initialize(p.logDir, p.logKeepCount,
                p.nativeLogFileCount, p.anrLogFileCount,
                p.logFileCount, p.logFileSize,
                p.logIntervalMs);
        // The activity monitor is needed when Java crashes are enabled without
        // ignoreActivityMonitor, or native crashes are enabled without dump saving. It is set up
        // only when the application context is an Application instance.
        if ((p.javaCrashEnabled && !p.ignoreActivityMonitor) ||
                (p.nativeCrashEnabled && !p.nativeCrashSaveDump)) {// init activity monitor
            if (appContext instanceof Application) {
                ActivityMonitor.getInstance().initialize((Application) appContext);
            }
        }

        // init java crash handler
        if (p.javaCrashEnabled) {
            JavaCrashHandler.getInstance().initialize(pid, processName, appId, p.version, p.logDir,
                                                      p.ignoreActivityMonitor, p.javaCrashTimeout,
                                                      p.javaCrashRetryDelay, p.javaCrashBufferSize,
                                                      p.javaCrashSaveDump, p.javaCrashSaveLogcat,
                                                      p.javaCrashTraceDepth, p.javaCrashThreadFilters,
                                                      p.javaCrashCallback);
        }

        // init anr handler below API 21
        if (p.anrEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below API 21, ANR goes to AnrHandler; from API 21 on it is passed to the
            // NativeHandler call below, so at most one of the two paths runs.
            AnrHandler.getInstance().initialize(appContext, pid, processName, appId, p.version, p.logDir,
                                                p.anrDumpCpuInfo, p.anrTimeout,
                                                p.anrRetryDelay, p.anrBufferSize,
                                                p.anrSaveMainStack, p.anrCallback);
        }

        // r stays 0 when neither native crash capture nor ANR capture on API 21 or later is
        // enabled.
        int r = 0;
        // For example, on API 21 or later with native crashes disabled and ANR enabled,
        // NativeHandler is still called, with nativeCrashEnabled false and the ANR flag true.
        if (p.nativeCrashEnabled || (p.anrEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
            // init native crash and anr handler
            r = NativeHandler.getInstance().initialize(appContext,
                p.libLoader,
                appId, p.version, p.logDir,
                p.nativeCrashEnabled, p.nativeCrashSaveDump,
                p.nativeCrashTimeout, p.nativeCrashRetryDelay,
                p.nativeCrashBufferSize, p.nativeCrashAnrTrace, p.nativeCrashSaveMaps,
                p.nativeCrashSaveStack, p.nativeCrashSaveRegisters,
                p.nativeCrashTraceDepth, p.nativeCrashIgnoreThreads,
                p.nativeCrashCallback,
                p.anrEnabled && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP),
                p.anrDumpThreads, p.anrDumpCpuInfo,
                p.anrTimeout, p.anrRetryDelay,
                p.anrBufferSize, p.anrSaveMainStack,
                p.anrCallback);
        }
        // Runs after every handler is set up, even when the native setup returned a non-zero
        // result.
        FileManager.getInstance().deleteOldTombstones();
        return r;
    }

    /**
     * Returns null until init records it; the same holds for getAppVersion and getLogDir.
     */
    static String getAppId() {
        return appId;
    }

    static String getAppVersion() {
        return appVersion;
    }

    static String getLogDir() {
        return logDir;
    }

    /**
     * Returns the DefaultLogger until init installs the logger from the parameters.
     */
    static ILogger getLogger() {
        return logger;
    }

    /**
     * When inNewThread is false, the exception is thrown in the caller's thread. Otherwise it is
     * thrown in a new thread named crash_test_java_thread, and this method returns normally.
     */
    public static void testJavaCrash(boolean inNewThread) throws RuntimeException {
        if (!inNewThread) {
            // test exception
            throw new RuntimeException("test java exception");
        }
        Thread thread = new Thread() {
            @Override
            public void run() {
                throw new RuntimeException("test java exception");
            }
        };
        thread.setName("crash_test_java_thread");
        thread.start();
    }

    public static void testNativeCrash(boolean allThreads) {
        NativeHandler.getInstance().testNativeCrash(allThreads);
    }

    /**
     * Holds every setting that init reads. Each setter returns this for chaining, and the fields
     * are package-private, so init reads them and overwrites some of them directly.
     */
    public static class InitParameters {
        String version = null;
        String logDir = null;

        int logIntervalMs = 5000;
        ILogger logger = null;
        ILibLoader libLoader = null;
        int logFileCount = 0;
        int logFileSize = 128;

        // java crash handler
        boolean javaCrashEnabled = true;
        /**
         * True by default, which on its own keeps the Java crash path from requesting the activity
         * monitor.
         */
        boolean ignoreActivityMonitor = true;
        int logKeepCount = 10;
        int javaCrashTimeout = 50;
        int javaCrashRetryDelay = 50;
        int javaCrashBufferSize = 200;
        boolean javaCrashSaveDump = true;
        boolean javaCrashSaveLogcat = true;
        /**
         * 0 here; the no-argument init sets 10.
         */
        int javaCrashTraceDepth = 0;
        String[] javaCrashThreadFilters = null;
        ICrashCallback javaCrashCallback = null;

        // native crash handler
        boolean nativeCrashEnabled = true;
        boolean nativeCrashSaveDump = true;
        int nativeLogFileCount = 10;
        int nativeCrashTimeout = 50;
        int nativeCrashRetryDelay = 50;
        int nativeCrashBufferSize = 200;
        boolean nativeCrashAnrTrace = true;
        boolean nativeCrashSaveMaps = true;
        boolean nativeCrashSaveStack = true;
        boolean nativeCrashSaveRegisters = true;
        int nativeCrashTraceDepth = 0;
        String[] nativeCrashIgnoreThreads = null;
        ICrashCallback nativeCrashCallback = null;

        // anr handler
        boolean anrEnabled = true;
        boolean anrDumpThreads = true;
        boolean anrDumpCpuInfo = true;
        int anrLogFileCount = 10;
        int anrTimeout = 50;
        int anrRetryDelay = 50;
        int anrBufferSize = 200;
        boolean anrSaveMainStack = true;
        ICrashCallback anrCallback = null;

        public InitParameters setVersion(String version) {
            this.version = version;
            return this;
        }

        public InitParameters setLogDir(String dir) {
            this.logDir = dir;
            return this;
        }

        public InitParameters setLogIntervalMs(int logIntervalMs) {
            // Like the other interval, size, file count and depth setters, this clamps negative
            // input to 0 (for example, -5 becomes 0). Timeouts, retry delays and buffer sizes are
            // stored unchecked.
            this.logIntervalMs = logIntervalMs < 0 ? 0 : logIntervalMs;
            return this;
        }

        public InitParameters setLogger(ILogger logger) {
            this.logger = logger;
            return this;
        }

        public InitParameters setLibLoader(ILibLoader libLoader) {
            this.libLoader = libLoader;
            return this;
        }

        public InitParameters setLogFileCount(int logFileCount) {
            this.logFileCount = logFileCount < 0 ? 0 : logFileCount;
            return this;
        }

        public InitParameters setLogFileSize(int logFileSize) {
            this.logFileSize = logFileSize < 0 ? 0 : logFileSize;
            return this;
        }

        public InitParameters enableJavaCrash() {
            this.javaCrashEnabled = true;
            return this;
        }

        public InitParameters disableJavaCrash() {
            this.javaCrashEnabled = false;
            return this;
        }

        public InitParameters setIgnoreActivityMonitor(boolean ignoreActivityMonitor) {
            this.ignoreActivityMonitor = ignoreActivityMonitor;
            return this;
        }

        public InitParameters setLogKeepCount(int logKeepCount) {
            // Keep counts and the native and ANR log file counts are clamped to at least 1, so 0
            // or -3 becomes 1.
            this.logKeepCount = logKeepCount < 1 ? 1 : logKeepCount;
            return this;
        }

        public InitParameters setJavaCrashTimeout(int javaCrashTimeout) {
            this.javaCrashTimeout = javaCrashTimeout;
            return this;
        }

        public InitParameters setJavaCrashRetryDelay(int javaCrashRetryDelay) {
            this.javaCrashRetryDelay = javaCrashRetryDelay;
            return this;
        }

        public InitParameters setJavaCrashBufferSize(int javaCrashBufferSize) {
            this.javaCrashBufferSize = javaCrashBufferSize;
            return this;
        }

        public InitParameters setJavaCrashSaveDump(boolean javaCrashSaveDump) {
            this.javaCrashSaveDump = javaCrashSaveDump;
            return this;
        }

        public InitParameters setJavaCrashSaveLogcat(boolean javaCrashSaveLogcat) {
            this.javaCrashSaveLogcat = javaCrashSaveLogcat;
            return this;
        }

        public InitParameters setJavaCrashTraceDepth(int depth) {
            this.javaCrashTraceDepth = depth < 0 ? 0 : depth;
            return this;
        }

        public InitParameters setJavaCrashThreadFilters(String[] javaCrashThreadFilters) {
            this.javaCrashThreadFilters = javaCrashThreadFilters;
            return this;
        }

        public InitParameters setJavaCrashCallback(ICrashCallback javaCrashCallback) {
            this.javaCrashCallback = javaCrashCallback;
            return this;
        }

        public InitParameters enableNativeCrash() {
            this.nativeCrashEnabled = true;
            return this;
        }

        public InitParameters disableNativeCrash() {
            this.nativeCrashEnabled = false;
            return this;
        }

        public InitParameters setNativeCrashSaveDump(boolean nativeCrashSaveDump) {
            this.nativeCrashSaveDump = nativeCrashSaveDump;
            return this;
        }

        public InitParameters setNativeLogFileCount(int nativeLogFileCount) {
            this.nativeLogFileCount = nativeLogFileCount < 1 ? 1 : nativeLogFileCount;
            return this;
        }

        public InitParameters setNativeCrashTimeout(int nativeCrashTimeout) {
            this.nativeCrashTimeout = nativeCrashTimeout;
            return this;
        }

        public InitParameters setNativeCrashRetryDelay(int nativeCrashRetryDelay) {
            this.nativeCrashRetryDelay = nativeCrashRetryDelay;
            return this;
        }

        public InitParameters setNativeCrashBufferSize(int nativeCrashBufferSize) {
            this.nativeCrashBufferSize = nativeCrashBufferSize;
            return this;
        }

        public InitParameters setNativeCrashAnrTrace(boolean nativeCrashAnrTrace) {
            this.nativeCrashAnrTrace = nativeCrashAnrTrace;
            return this;
        }

        public InitParameters setNativeCrashSaveMaps(boolean nativeCrashSaveMaps) {
            this.nativeCrashSaveMaps = nativeCrashSaveMaps;
            return this;
        }

        public InitParameters setNativeCrashSaveStack(boolean nativeCrashSaveStack) {
            this.nativeCrashSaveStack = nativeCrashSaveStack;
            return this;
        }

        public InitParameters setNativeCrashSaveRegisters(boolean nativeCrashSaveRegisters) {
            this.nativeCrashSaveRegisters = nativeCrashSaveRegisters;
            return this;
        }

        public InitParameters setNativeCrashTraceDepth(int depth) {
            this.nativeCrashTraceDepth = depth < 0 ? 0 : depth;
            return this;
        }

        public InitParameters setNativeCrashIgnoreThreads(String[] ignoreThreads) {
            this.nativeCrashIgnoreThreads = ignoreThreads;
            return this;
        }

        public InitParameters setNativeCrashCallback(ICrashCallback nativeCrashCallback) {
            this.nativeCrashCallback = nativeCrashCallback;
            return this;
        }

        public InitParameters enableAnr() {
            this.anrEnabled = true;
            return this;
        }

        public InitParameters disableAnr() {
            this.anrEnabled = false;
            return this;
        }

        public InitParameters setAnrDumpThreads(boolean anrDumpThreads) {
            this.anrDumpThreads = anrDumpThreads;
            return this;
        }

        public InitParameters setAnrDumpCpuInfo(boolean anrDumpCpuInfo) {
            this.anrDumpCpuInfo = anrDumpCpuInfo;
            return this;
        }

        public InitParameters setAnrLogFileCount(int anrLogFileCount) {
            this.anrLogFileCount = anrLogFileCount < 1 ? 1 : anrLogFileCount;
            return this;
        }

        public InitParameters setAnrTimeout(int anrTimeout) {
            this.anrTimeout = anrTimeout;
            return this;
        }

        public InitParameters setAnrRetryDelay(int anrRetryDelay) {
            this.anrRetryDelay = anrRetryDelay;
            return this;
        }

        public InitParameters setAnrBufferSize(int anrBufferSize) {
            this.anrBufferSize = anrBufferSize;
            return this;
        }

        public InitParameters setAnrSaveMainStack(boolean anrSaveMainStack) {
            this.anrSaveMainStack = anrSaveMainStack;
            return this;
        }

        public InitParameters setAnrCallback(ICrashCallback anrCallback) {
            this.anrCallback = anrCallback;
            return this;
        }
    }
}
