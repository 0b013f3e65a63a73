/*
 * Base type for a loaded unit, identified by its PluginInfo, which drives loading checks,
 * equality, hashing and ordering. getPlugin maps an object, class or class loader to its owner: a
 * bundle when the loader is a BundleClassLoader, otherwise the host. getApplication lazily builds
 * the unit's Application. scheduleInitTask uses that Application to register its init tasks with
 * InitTaskManager and sets a flag that isInitTaskScheduled exposes to other threads.
 */
package com.qualator.framework.bundle;

import android.app.Application;
import android.text.TextUtils;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.init.IPluginInit;
import com.qualator.framework.init.InitTask;
import com.qualator.framework.init.InitTaskManager;
import com.qualator.framework.install.HostRuntimeArgs;
import com.qualator.framework.monitor.MonitorHelper;
import com.qualator.framework.util.TaskExecutor;
import com.qualator.framework.util.ZLogger;
import com.qualator.framework.util.ZUtil;

/**
 * 插件代表
 */

@Export
public abstract class Plugin implements Comparable<Plugin> {

    protected static final ZLogger logger = ZLogger.getDefaultLogger();
    /**
     * Volatile because it can be set on the worker thread that runs doScheduleInitTask and read
     * from other threads.
     */
    private volatile boolean mInitTaskScheduled;
    private volatile Application mApplication;
    private Object mLock = new Object();
    /**
     * 插件信息
     */
    public PluginInfo mPluginInfo;

    public Plugin(PluginInfo pluginInfo) {
        this.mPluginInfo = pluginInfo;
    }

    public boolean canLoad(String className) {
        // Empty names and a missing PluginInfo are refused before PluginInfo is asked.
        if (TextUtils.isEmpty(className) || mPluginInfo == null)
            return false;
        return mPluginInfo.canLoad(className);
    }

    public static Plugin getPlugin(Object obj) {
        ClassLoader classLoader;
        if (obj instanceof Class<?>) {
            classLoader = ((Class<?>) obj).getClassLoader();
        } else if (obj instanceof ClassLoader) {
            classLoader = (ClassLoader) obj;
        } else {
            // Any other object is resolved through the loader of its class.
            classLoader = obj.getClass().getClassLoader();
        }
        if (classLoader instanceof BundleClassLoader) {
            return ((BundleClassLoader) classLoader).getBundle();
        } else {
            // Classes from any loader other than a BundleClassLoader are attributed to the host.
            return Host.getInstance(HostRuntimeArgs.mApplication);
        }
    }

    public Class<?> loadClass(String className) throws ClassNotFoundException {
        ClassLoader cl = getClassLoader();
        // getClassLoader may be overridden; a null loader is logged, reported and turned into
        // ClassNotFoundException.
        if (cl == null) {
            logger.e("class loader have not created");
            MonitorHelper.reportError("class loader have not created");
            throw new ClassNotFoundException("class loader have not created");
        }
        return cl.loadClass(className);
    }

    public ClassLoader getClassLoader() {
        return getClass().getClassLoader();
    }

    /**
     * 计划初始化任务
     */
    public void scheduleInitTask() {
        // Without a configured application class there is nothing to run, so the flag is set at
        // once.
        if (mPluginInfo.applicationInfo == null ||
                TextUtils.isEmpty(mPluginInfo.applicationInfo.className)) {
            mInitTaskScheduled = true;
            logger.d("Not config application, bundle:" + mPluginInfo.packageName);
            return;
        }
        // The host schedules inline on the calling thread; bundles do so in a background task
        // named after their package.
        if (this instanceof Host) {
            doScheduleInitTask();
        } else {
            ZUtil.executeOnThread(new TaskExecutor.MarkedRunnable(new Runnable() {
                @Override
                public void run() {
                    doScheduleInitTask();
                }
            }, "doScheduleInitTask[" + mPluginInfo.packageName + "]"));
        }
    }

    private void doScheduleInitTask() {
        try {
            Application application = getApplication();
            // Covers both a missing application and one that does not implement IPluginInit; in
            // either case no tasks are added.
            if (application == null || !(application instanceof IPluginInit))
                return;
            InitTaskManager.addAndExecuteTask(mPluginInfo.packageName,
                    InitTask.TaskRuntime.application, ((IPluginInit) application).getInitTaskList());
        } catch (Throwable e) {
            logger.e("launch bundle application [" + mPluginInfo.packageName + "] error", e);
            MonitorHelper.reportException("launch bundle application [" + mPluginInfo.packageName + "] error", e);
        } finally {
            // Set even on failure or early return, so the flag means scheduling was attempted, not
            // that it succeeded.
            mInitTaskScheduled = true;
        }
    }

    /**
     * 获取Application
     */
    public Application getApplication() {
        // Double-checked locking on the volatile field. Because a null result is not cached, a
        // failed creation is retried on the next call.
        if (mApplication == null) {
            synchronized (mLock) {
                if (mApplication == null)
                    mApplication = makeApplication();
            }
        }
        return mApplication;
    }

    private Application makeApplication() {
        if (mPluginInfo.applicationInfo == null || TextUtils.isEmpty(mPluginInfo.applicationInfo.className)) {
            logger.d("application is null, bundle:" + mPluginInfo.packageName);
            return null;
        }

        // The host reuses the running application rather than creating one.
        if (this instanceof Host)
            return HostRuntimeArgs.mApplication;

        Application application = null;
        try {
            logger.d("load application class:" + mPluginInfo.applicationInfo.className);
            Class<?> applicationClazz = loadClass(mPluginInfo.applicationInfo.className);
            // newInstance needs an accessible no-argument constructor; any exception leaves
            // application null, and that null is returned after being reported.
            application = (Application) applicationClazz.newInstance();
        } catch (Exception e) {
            //哨兵
            MonitorHelper.trackOtherError("can't make application-Plugin");
            MonitorHelper.reportException("can't make application-Plugin", e);
            logger.e("can't make application, bundle:" + mPluginInfo.packageName + ",application:" + mPluginInfo.applicationInfo.className, e);
        }

        if (application != null) {
            try {
                // BundleApplication instances receive their PluginInfo and onCreateWhenInit before
                // the regular onCreate.
                if (application instanceof BundleApplication) {
                    ((BundleApplication) application).setPluginInfo(mPluginInfo);
                    ((BundleApplication) application).onCreateWhenInit();
                }

                try {
                    // A throwing onCreate is logged and reported, and the instance is still
                    // returned and cached by getApplication.
                    application.onCreate();
                } catch (Throwable ex) {
                    logger.e("An exception has occurred when call system application onCreate", ex);
                    MonitorHelper.reportException("An exception has occurred when call system application onCreate", ex);
                }
            } catch (Exception ex) {
                logger.e("An exception has occurred when execute application onCreate", ex);
                MonitorHelper.reportException("An exception has occurred when execute application onCreate", ex);
            }
        }
        return application;
    }

    public boolean isInitTaskScheduled() {
        return mInitTaskScheduled;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Plugin))
            return false;
        // Two plugins are equal when their PluginInfo objects are equal; hashCode maps a null
        // PluginInfo to 0.
        return mPluginInfo.equals(((Plugin) o).mPluginInfo);
    }

    @Override
    public int hashCode() {
        return mPluginInfo == null ? 0 : mPluginInfo.hashCode();
    }

    @Override
    public int compareTo(Plugin another) {
        // Ordering is delegated entirely to PluginInfo.compareTo.
        return mPluginInfo.compareTo(another.mPluginInfo);
    }


    @Override
    public String toString() {
        return mPluginInfo == null ?
                "there is no plugin information" : mPluginInfo.toString();
    }
}
