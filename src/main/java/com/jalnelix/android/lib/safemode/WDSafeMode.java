/*
 * Public entry point of the safe-mode library. Chained setters write options into the
 * SafeModeConfig singleton. register sets up crash capture, file-access watching and the repair
 * service, but only in the main process. uploadDataPoint reports what SafeModeAnalyzer recorded.
 * Options land in SafeModeConfig, so setters called before register are already stored when it
 * runs. Other classes read the Application held here through getApplication, which falls back to
 * ApplicationProvider when neither register nor setApplication has set it.
 */
package com.jalnelix.android.lib.safemode;

import android.app.Activity;
import android.app.Application;
import android.os.FileObserver;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import com.jalnelix.android.lib.safemode.analyze.SafeModeAnalyzer;
import com.jalnelix.android.lib.safemode.common.SafeModeExceptions;
import com.jalnelix.android.lib.safemode.core.ApplicationProvider;
import com.jalnelix.android.lib.safemode.core.CrashHandler;
import com.jalnelix.android.lib.safemode.core.FileAccessObserver;
import com.jalnelix.android.lib.safemode.core.LaunchMonitor;
import com.jalnelix.android.lib.safemode.core.Lifecycle;
import com.jalnelix.android.lib.safemode.core.SafeModeConfig;
import com.jalnelix.android.lib.safemode.core.SafeModeFiles;

import java.io.File;
import java.util.Set;

import melrelor.safemode.SafeModeExecutor;
import melrelor.safemode.SafeModeUtils;

/**
 * 安全模式管理器
 */
public class WDSafeMode {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile WDSafeMode sInstance;
    /**
     * Set by register every time, by setApplication only while still null, and lazily by
     * getApplication.
     */
    private Application mApplication;

    private WDSafeMode() {

    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building an instance.
     */
    public static WDSafeMode getInstance() {
        if (sInstance == null) {
            synchronized (WDSafeMode.class) {
                if (sInstance == null) {
                    sInstance = new WDSafeMode();
                }
            }
        }
        return sInstance;
    }

    /**
     * 设置是否开启debug模式
     * 支持链接调用
     *
     * @param debug 是否开启
     */
    public WDSafeMode debug(boolean debug) {
        SafeModeConfig.getInstance().setDebug(debug);
        return this;
    }

    /**
     * 设置是否开启启动修复
     *
     * @param launchEnabled 是否开启
     */
    public WDSafeMode launchEnabled(boolean launchEnabled) {
        SafeModeConfig.getInstance().setLaunchEnabled(launchEnabled);
        return this;
    }

    /**
     * 设置是否开启运行时修复
     *
     * @param runtimeEnabled 是否开启
     */
    public WDSafeMode runtimeEnabled(boolean runtimeEnabled) {
        SafeModeConfig.getInstance().setRuntimeEnabled(runtimeEnabled);
        return this;
    }

    /**
     * 设置首页activity的class对象
     *
     * @param clsMain 首页class
     */
    public WDSafeMode mainPageClass(Class<? extends Activity> clsMain) {
        // A null class is accepted and stored as is.
        SafeModeConfig.getInstance().setMainPageClass(clsMain);
        return this;
    }

    /**
     * 排除一个页面
     * 支持链接调用
     *
     * @param cls 需要排除的Activity的class
     */
    public WDSafeMode excludePageClass(Class<? extends Activity> cls) {
        // Null is dropped, so this method never adds a null exclusion.
        if (cls == null) {
            return this;
        }

        SafeModeConfig.getInstance().addExcludedActivity(cls);
        return this;
    }

    /**
     * 注册一级修复自定义方法，方法必须为static并且参数只有Context
     * 触发一级修复时候，执行对应的自定义方法
     *
     * @param className  自定义方法所在类名
     * @param methodName 自定义方法名
     */
    public WDSafeMode registerFirstLevelRepairAction(String className, String methodName) {
        // Both parts must be non-empty and are stored joined by a colon, e.g. "com.a.Fix" and
        // "clear" become "com.a.Fix:clear". SafeModeRepairService.runRepairAction later splits
        // that on ':' and runs it only when exactly two parts result.
        if (TextUtils.isEmpty(className) || TextUtils.isEmpty(methodName)) {
            return this;
        }

        SafeModeConfig.getInstance().addFirstLevelAction(className + ":" + methodName);
        return this;
    }

    /**
     * 注册二级修复自定义方法，方法必须为static并且参数只有Context
     * 触发二级修复时候，执行对应的自定义方法
     *
     * @param className  自定义方法所在类名
     * @param methodName 自定义方法名
     */
    public WDSafeMode registerSecondLevelRepairAction(String className, String methodName) {
        if (TextUtils.isEmpty(className) || TextUtils.isEmpty(methodName)) {
            return this;
        }

        SafeModeConfig.getInstance().addSecondLevelAction(className + ":" + methodName);
        return this;
    }

    /**
     * 设置白名单文件，文件存在时才会被添加
     * 支持链接调用
     *
     * @param file 添加到白名单的文件
     */
    public WDSafeMode whiteListFile(File file) {
        // Existence is checked only at this call, so a file created later is not added; the stored
        // value is the absolute path.
        if (file == null || !file.exists()) {
            return this;
        }

        SafeModeConfig.getInstance().addWhiteListFile(file.getAbsolutePath());
        return this;
    }

    /**
     * 设置白名单文件
     * 支持链接调用
     *
     * @param path 添加到白名单的文件路径
     */
    public WDSafeMode whiteListFile(String path) {
        // Unlike the File overload, the path is added without any check, so null, empty or
        // not-yet-existing paths are stored as given.
        SafeModeConfig.getInstance().addWhiteListFile(path);
        return this;
    }

    /**
     * 设置多个白名单文件
     * 支持链接调用
     *
     * @param paths 白名单文件集合
     */
    public WDSafeMode whiteListFiles(String... paths) {
        // Each element is added in order with no null or duplicate filtering; a null or empty
        // array adds nothing.
        if (paths == null || paths.length == 0) {
            return this;
        }

        for (int i = 0; i < paths.length; i++) {
            SafeModeConfig.getInstance().addWhiteListFile(paths[i]);
        }
        return this;
    }

    /**
     * 安全模式注册
     *
     * @param application application
     */
    public void register(Application application) {

        // Null is rejected first. The Application is stored even in a non-main process so
        // getApplication works there, but every later step runs only in the main process.
        if (application == null) {
            throw new SafeModeExceptions.NullPointerException("application can not be null!");
        }
        mApplication = application;

        if (!SafeModeUtils.isMainProcess(application)) {
            return;
        }

        // The lifecycle is set to LAUNCH before the handler is installed, and the current default
        // handler is read before install replaces it and is handed to CrashHandler.
        CrashHandler.setLifecycle(Lifecycle.LAUNCH);
        // 初始化崩溃捕获
        CrashHandler.create()
                // 设置原始的异常捕获器
                .setOriginalHandler(Thread.getDefaultUncaughtExceptionHandler())
                // 注册异常捕获器
                .install();

        LaunchMonitor.registerLaunchMonitor();

        // 启动data目录文件访问监控
        FileObserver fileObserver = new FileAccessObserver(SafeModeFiles.getDataDirectory().getAbsolutePath());
        // Each observer is kept in LaunchMonitor.fileObservers. startWatching only starts a
        // background scan, so directories become watched some time after this returns.
        LaunchMonitor.fileObservers.add(fileObserver);
        fileObserver.startWatching();

        // 启动外部数据目录文件访问监控
        File externalDataDirectory = SafeModeFiles.getExternalDataDirectory();
        // The external directory is optional: a null path or one that is not a directory gets no
        // observer.
        if (externalDataDirectory != null && externalDataDirectory.isDirectory() &&
                externalDataDirectory.exists()) {
            fileObserver = new FileAccessObserver(externalDataDirectory.getAbsolutePath());
            LaunchMonitor.fileObservers.add(fileObserver);
            fileObserver.startWatching();
        }

        // 安全模式自身的SP文件及插件目录加入白名单
        SafeModeConfig.getInstance().addWhiteListFile(File.separator + "data" +
                File.separator + "data" +
                File.separator + mApplication.getPackageName() +
                "/shared_prefs/safe_mode_info.xml");

        // Like the entry above and the two below, this path is built from the package name under
        // /data/data and is added again on every register call, so a second register lists it
        // twice.
        SafeModeConfig.getInstance().addWhiteListFile(File.separator + "data" +
                File.separator + "data" +
                File.separator + mApplication.getPackageName() +
                "/shared_prefs/safe_mode_config.xml");

        SafeModeConfig.getInstance().addWhiteListFile(File.separator + "data" +
                File.separator + "data" +
                File.separator + mApplication.getPackageName() +
                "/shared_prefs/safe_mode_analyze.xml");

        SafeModeConfig.getInstance().addWhiteListFile(File.separator + "data" +
                File.separator + "data" +
                File.separator + mApplication.getPackageName() +
                "/app_plugins");

        // Scheduled last, after the observers and the white list entries are in place.
        SafeModeFiles.scheduleRepairService();

    }

    /**
     * 返回之前设置的Application
     *
     * @return 之前设置的Application
     */
    public Application getApplication() {
        // A fallback result is cached in mApplication, which turns later setApplication calls into
        // no-ops. A null from ApplicationProvider is not cached, so the lookup is retried on the
        // next call.
        if (mApplication == null) {
            mApplication = ApplicationProvider.getApplication();
        }
        return mApplication;
    }

    /**
     * 设置Application，已设置过时不再覆盖
     *
     * @param application 注册安全模式的Application
     */
    public void setApplication(Application application) {
        // Here the first non-null Application wins, whereas register overwrites.
        if (application == null) {
            throw new SafeModeExceptions.NullPointerException("application can not be null!");
        }

        if (mApplication != null) {
            return;
        }

        this.mApplication = application;
    }

    /**
     * 接收外部配置加载所需数据
     * 示例如下：
     * {
     * "whiteList": {
     * "paths": [
     * "whiteList1",
     * "whiteList2"
     * ]
     * },
     * "blackList": {
     * "paths": [
     * "blackList1",
     * "blackList2"
     * ],
     * "appVersions": [
     * "appVersion1",
     * "appVersion2"
     * ],
     * "sdkVersions": [
     * "sdkVersion1",
     * "sdkVersion2"
     * ],
     * "deviceModels": [
     * "deviceModel1",
     * "deviceModel2"
     * ]
     * }
     * }
     *
     * @param config 配置
     */
    public void config(String config) {
        // An empty string is ignored; otherwise parsing runs on SafeModeExecutor, so the lists
        // reach SafeModePrefs only after this returns.
        SafeModeConfig.getInstance().parseConfig(config);
    }

    /**
     * 上传之前几次运行安全模式各个状态的埋点信息，包括启动失败、一级修复、二级修复、动态修复和插件修复的埋点信息
     *
     * @param callback 埋点回调，上层通过设置该回调方法来上传各种修复的埋点信息
     */
    public void uploadDataPoint(Activity activity, final SafeModeAnalyzer.AnalyzerCallback callback) {
        // Nothing happens for a null argument or when called off the main thread, because the idle
        // handler is added to the calling thread's queue.
        if (activity == null || callback == null) {
            return;
        }

        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            return;
        }

        // The idle handler delays the work until the main queue first runs out of messages;
        // returning false removes it after that single run.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                // The reads and callbacks run inside the task given to SafeModeExecutor, not
                // inside queueIdle itself.
                SafeModeExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // 启动失败
                        Set<String> launchFailedList = SafeModeAnalyzer.getLaunchFailed();
                        // 一级修复
                        Set<String> firstLevelBeginList = SafeModeAnalyzer.getFirstLevelSafeMode();
                        // 二级修复
                        Set<String> secondLevelBeginList = SafeModeAnalyzer.getSecondLevelSafeMode();
                        // 动态修复
                        Set<String> dynamicListSet = SafeModeAnalyzer.getDynamicRepair();
                        // 插件修复
                        Set<String> pluginListSet = SafeModeAnalyzer.getPluginRepair();

                        // Categories are reported in a fixed order: launch failures, first level,
                        // second level, dynamic, then plugin repairs; null or empty sets are
                        // skipped.
                        if (launchFailedList != null && !launchFailedList.isEmpty()) {
                            for (String tag : launchFailedList) {
                                callback.launchFailed(tag);
                            }
                        }

                        if (firstLevelBeginList != null && !firstLevelBeginList.isEmpty()) {
                            for (String tag : firstLevelBeginList) {
                                callback.triggerFirstLevelSafeMode(tag);
                            }
                        }

                        if (secondLevelBeginList != null && !secondLevelBeginList.isEmpty()) {
                            for (String tag : secondLevelBeginList) {
                                callback.triggerSecondLevelSafeMode(tag);
                            }
                        }

                        if (dynamicListSet != null && !dynamicListSet.isEmpty()) {
                            for (String tag : dynamicListSet) {
                                callback.triggerDynamicRepair(tag);
                            }
                        }

                        if (pluginListSet != null && !pluginListSet.isEmpty()) {
                            for (String tag : pluginListSet) {
                                callback.triggerPluginRepair(tag);
                            }
                        }

                        // clearAll runs only after every callback has returned; if a callback
                        // throws, the records are left in place.
                        SafeModeAnalyzer.clearAll();
                    }
                });
                return false;
            }
        });
    }

}
