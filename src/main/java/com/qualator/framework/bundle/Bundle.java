/*
 * Represents one loaded plugin and drives its lifecycle. Construction may build its class loader,
 * record which classes it holds and finish installation at once; otherwise it marks the plugin as
 * waiting for selfInstall. Installation registers the plugin's local services, schedules its init
 * tasks and sets the status to INSTALLED. onCreate registers the receivers listed in its
 * PluginInfo against the host Application on a background thread. onDestroy unregisters them and
 * the services, and a flag guarded by the receiver list stops a still-running registration from
 * adding receivers after destroy.
 */
package com.qualator.framework.bundle;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.SystemClock;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.init.InitTask;
import com.qualator.framework.init.InitTaskManager;
import com.qualator.framework.install.HostRuntimeArgs;
import com.qualator.framework.monitor.MonitorHelper;
import com.qualator.framework.service.LocalServiceManager;
import com.qualator.framework.util.TaskExecutor;
import com.qualator.framework.util.ZLogger;
import com.qualator.framework.util.ZUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Bundle像Android里面的Application一样，不需要用户继承一个基类。
 */

@Export
public class Bundle extends Plugin implements Cloneable {
    /**
     * Filled lazily from BundleClassloaderCreator, looked up by this plugin's package name.
     */
    private BundleClassLoader mClassLoader;
    /**
     * Receivers actually registered with the host Application; also the monitor that guards
     * mReceiversUnregistered.
     */
    private List<BroadcastReceiver> mRegisterReceiverList = new ArrayList<BroadcastReceiver>();
    private Object mLock = new Object();
    /**
     * Set by BundleClassLoader from whether its DexFile loaded; isInstalled reports this flag, not
     * the INSTALLED status.
     */
    private boolean mIsDexOptSucceed = false;
    // Guarded by mRegisterReceiverList; set once onDestroy has unregistered receivers.
    private boolean mReceiversUnregistered = false;

    /**
     * 创建一个Bundle对象
     *
     * @param pluginInfo             插件信息类
     * @param createClassLoaderNow   是否立即创建Classloader类加载器
     * @param buildRelationshipNow   是否立即生产快速定位类与Bundle关系表，可以通过 {@link FastClassLocationHelper#getBundleByClassName} 来快速获取class对应的Bundle。
     * @param optDexNow              是否立即完成安装（注册本地服务并调度InitTask），否则标记为等待安装
     */
    public Bundle(PluginInfo pluginInfo, boolean createClassLoaderNow, boolean buildRelationshipNow, boolean optDexNow) {
        super(pluginInfo);
        if (createClassLoaderNow) {
            BundleClassloaderCreator.createClassLoader(this);
        }

        if (buildRelationshipNow) {
            FastClassLocationHelper.buildPackageBundleRelationship(this);
        }

        // With optDexNow false, services and init tasks are deferred; BundleClassLoader installs a
        // PARSED_WAIT_INSTALL bundle through BundleManager when a class lookup is routed to it.
        if (optDexNow) {
            afterDexOpt();
        } else {
            pluginInfo.status = PluginInfo.RuntimeStatus.PARSED_WAIT_INSTALL;
        }
    }

    public Bundle(PluginInfo pluginInfo) {
        // A lazy-load plugin only gets its class-to-bundle table now; e.g. isLazyLoad true passes
        // (false, true, false), and isLazyLoad false passes (true, true, true).
        this(pluginInfo, !pluginInfo.isLazyLoad, true, !pluginInfo.isLazyLoad);
    }

    /**
     * 执行Bundle的安装。Bundle的安装包括以下几个步骤：
     * <pre>
     * 1. 创建ClassLoader
     * 2. 等待ClassLoader创建完成
     * 3. 注册本地服务并调度InitTask
     * </pre>
     */
    public void selfInstall() {
        BundleClassloaderCreator.createClassLoader(this);
        // Ensures mClassLoader is set before services are registered and init tasks scheduled.
        waitForClassloaderCreated();
        afterDexOpt();
    }

    private void afterDexOpt() {
        registerLocalService();
        scheduleInitTask();
        // Status changes only after both steps have returned.
        mPluginInfo.status = PluginInfo.RuntimeStatus.INSTALLED;
    }


    public void onCreate() {
        registerReceivers();
    }


    public void onDestroy() {
        unregisterReceivers();
        unregisterLocalService();
    }


    @Override
    public ClassLoader getClassLoader() {
        // The wait is measured and reported on every call, including calls that find the loader
        // already set.
        long start = SystemClock.elapsedRealtime();
        if (mClassLoader == null) {
            // Double-checked under mLock, so concurrent first calls ask the creator once; later
            // calls read the field without locking.
            synchronized (mLock) {
                if (mClassLoader == null) {
                    mClassLoader = BundleClassloaderCreator.getBundleClassloader(mPluginInfo.packageName);
                }
            }
        }

        long waitSpendTime = SystemClock.elapsedRealtime() - start;
        MonitorHelper.trackWaitTime("getClassloader", waitSpendTime, this.mPluginInfo);
        return mClassLoader;
    }

    /**
     * 阻塞到Bundle的ClassLoader被框架创建完成，返回之后Bundle和ClassLoader一一对应。
     */
    public void waitForClassloaderCreated() {
        // Unlike getClassLoader this path takes no lock and reads or writes mClassLoader directly.
        if (mClassLoader != null) return;

        logger.d("wait for bundle classLoader:" + mPluginInfo.packageName);
        long start = SystemClock.elapsedRealtime();
        mClassLoader = BundleClassloaderCreator.getBundleClassloader(mPluginInfo.packageName);
        long waitSpendTime = SystemClock.elapsedRealtime() - start;
        MonitorHelper.trackWaitTime("getClassloader", waitSpendTime, this.mPluginInfo);
        logger.d("[" + mPluginInfo.packageName + "]bundle classLoader create spent time:" + waitSpendTime);
    }

    /**
     * 如果为true,说明该Bundle已经成功的创建ClassLoader。
     */
    public final boolean isDexOptSuccess() {
        return mIsDexOptSucceed;
    }

    public final void setDexOptSucceed(boolean dexOptSucceed) {
        this.mIsDexOptSucceed = dexOptSucceed;
    }

    /**
     * 判断Bundle是否已经安装
     *
     * @return 是否安装
     */
    public boolean isInstalled() {
        return isDexOptSuccess();
    }

    /**
     * 判断该Bundle中的InitTask是否全部执行完毕，在以下两种情况下会返回true:
     * <pre>
     * 1. 该bundle没有定义InitTask，框架会认为已经执行完毕，直接返回true
     * 2. InitTask.isCheckTask()为false。即不管InitTask是否执行完毕，框架也不关心。
     * </pre>
     *
     * @return 是否执行完毕
     */
    public boolean hasInitTaskCompleted() {
        // Returns false until init tasks are scheduled, even for a bundle without any; once
        // scheduled, a missing or empty list counts as complete.
        if (!isInitTaskScheduled()) {
            return false;
        }
        List<InitTask> initTaskList = InitTaskManager.getInitTaskList(mPluginInfo.packageName);
        if (initTaskList == null || initTaskList.size() == 0) {
            return true;
        }
        for (InitTask task : initTaskList) {
            // Only check tasks can hold completion back; e.g. a single unexecuted task whose
            // isCheckTask is false still yields true.
            if (!task.hasExecuted() && task.isCheckTask()) {
                return false;
            }
        }

        return true;
    }

    private void registerLocalService() {
        LocalServiceManager.registerService(mPluginInfo);
    }

    private void unregisterLocalService() {
        LocalServiceManager.unregisterService(mPluginInfo.packageName);
    }

    private void registerReceivers() {
        synchronized (mRegisterReceiverList) {
            // Reset first, so a create that follows an earlier destroy may register receivers
            // again.
            mReceiversUnregistered = false;
        }
        // With no receivers listed, nothing is scheduled, but the flag above has already been
        // reset.
        if (mPluginInfo.receiverIntentFilters == null || mPluginInfo.receiverIntentFilters.size() == 0)
            return;

        ZUtil.executeOnThread(new TaskExecutor.MarkedRunnable(new Runnable() {
            @Override
            public void run() {
                for (String receiver : mPluginInfo.receiverIntentFilters.keySet()) {
                    // A receiver class that the host's own loader can load is skipped here.
                    if (hasRegisterInHost(receiver)) {
                        logger.d("receiver[" + receiver + "] had registered in host");
                        continue;
                    }

                    List<IntentFilter> intentFilters = mPluginInfo.receiverIntentFilters.get(receiver);
                    // One new receiver instance is created and registered per IntentFilter; e.g.
                    // two filters give two registered instances of the same class.
                    for (int i = 0; i < intentFilters.size(); i++) {
                        try {
                            BroadcastReceiver broadcastReceiver = (BroadcastReceiver) loadClass(receiver).newInstance();
                            synchronized (mRegisterReceiverList) {
                                // The flag is checked and the receiver registered under one lock,
                                // so onDestroy either finds this receiver in the list or this loop
                                // stops before registering it.
                                if (mReceiversUnregistered) {
                                    return;
                                }
                                HostRuntimeArgs.mApplication.registerReceiver(broadcastReceiver, intentFilters.get(i));
                                mRegisterReceiverList.add(broadcastReceiver);
                            }

                            printIntentFilterInfo(broadcastReceiver, intentFilters.get(i));
                        } catch (Throwable e) {
                            logger.e("register receiver [" + receiver + "] error", e);
                            MonitorHelper.trackOtherError("can't create broadcastReceiver");
                        }
                    }
                }
            }
        }, "registerReceivers[" + mPluginInfo.packageName + "]"));
    }


    private void printIntentFilterInfo(BroadcastReceiver receiver, IntentFilter intentFilter) {
        // Logging only; returns early outside debug builds or when either argument is null.
        if (!ZLogger.isDebug() || receiver == null || intentFilter == null) {
            return;
        }

        Iterator iterator = intentFilter.actionsIterator();
        if (iterator == null) {
            return;
        }
        StringBuffer buffer = new StringBuffer();
        buffer.append("register receiver[" + receiver.getClass().getName() + "], action[");
        while (iterator.hasNext()) {
            String action = (String) iterator.next();
            buffer.append(action + " ");
        }
        logger.i(buffer.toString());
    }

    private void unregisterReceivers() {
        synchronized (mRegisterReceiverList) {
            // Set before the emptiness check, so a registration still running on its thread stops
            // even when nothing has been registered yet.
            mReceiversUnregistered = true;
            if (mRegisterReceiverList.size() == 0) return;

            for (BroadcastReceiver receiver : mRegisterReceiverList) {
                HostRuntimeArgs.mApplication.unregisterReceiver(receiver);
            }
            mRegisterReceiverList.clear();
        }
    }

    /**
     * 同步触发IBundleCallback.onCreate()的调用，仅当Bundle的Application实现了IBundleCallback接口时生效。
     */
    public void callBundleOnCreate() {
        Application application = getApplication();
        if (application != null && application instanceof IBundleCallback) {
            ((IBundleCallback) application).onCreate(this);
        }
    }

    private boolean hasRegisterInHost(String className) {
        return Host.getInstance(HostRuntimeArgs.mApplication).canLoad(className);
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Field-by-field clone with only PluginInfo replaced by a copy; the receiver list, lock
        // object and class loader stay shared with the original.
        Bundle bundle = (Bundle) super.clone();
        bundle.mPluginInfo = bundle.mPluginInfo.copy();
        return bundle;
    }

    public Bundle copy() {
        try {
            return (Bundle) clone();
        } catch (CloneNotSupportedException e) {
            // If cloning is refused, the same instance is returned rather than a copy.
            return this;
        }
    }

    @Override
    public boolean equals(Object _other) {
        if (!(_other instanceof Bundle)) {
            return false;
        }
        Bundle other = (Bundle) _other;

        // Equality rests entirely on PluginInfo.equals; the class loader and receivers are not
        // compared.
        return this.mPluginInfo.equals(other.mPluginInfo);
    }

    @Override
    public int hashCode() {
        // Hashes the package name alone, so bundles whose PluginInfo share a package name fall
        // into the same hash bucket.
        return this.mPluginInfo.packageName.hashCode();
    }
}
