/*
 * Serves as the host application's delegate: it listens to activity lifecycle events, starts the
 * plugin installer from attachBaseContext, and routes context lookups through a HostAppContext
 * once one exists. One instance is kept per process, created by getInstance with the first
 * HostApplication passed in. attachBaseContext must run before hasInitFinished or any lifecycle
 * logging, because it assigns the shared logger. Init counts as finished only when BundleManager
 * reports all bundles loaded and all non-lazy bundles installed. The three waitForInit variants
 * poll that check, one by posting to the main looper and two by blocking the calling thread.
 */
package com.qualator.framework.bundle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.init.InitTask;
import com.qualator.framework.init.InitTaskManager;
import com.qualator.framework.init.ZeusUncaughtHandler;
import com.qualator.framework.install.HostRuntimeArgs;
import com.qualator.framework.install.Installer;
import com.qualator.framework.util.ZConfiguration;
import com.qualator.framework.util.ZLogger;
import com.qualator.framework.util.ZUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Hook 应用入口点，全局拦截 Application 生命周期。
 */
@Export
class HostApplicationDelegate implements Application.ActivityLifecycleCallbacks, BundleManager.BundleLifecycleCallback {

    /**
     * Poll period in milliseconds, used both as the postDelayed delay and as the wait timeout
     * between init checks.
     */
    private static final int WAIT_INTERVAL = 20;
    // 异步任务Hanlder
    private Handler mHandler = new Handler(Looper.getMainLooper());
    // 需要使用context的对象集合
    private HostAppContext mHostAppContext;
    // 自定义中间层Application-核心1
    private HostApplication mApplication;
    //用来数据传递的数据
    private android.os.Bundle mData = new android.os.Bundle();
    // 单例
    public static HostApplicationDelegate mInstance;
    //日志
    private static ZLogger logger;

    /**
     * Registering here means lifecycle callbacks arrive as soon as the singleton exists, even
     * before attachBaseContext.
     */
    private HostApplicationDelegate(HostApplication application) {
        this.mApplication = application;
        mApplication.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Later calls return the existing instance and ignore their argument; synchronized keeps two
     * threads from each creating one.
     */
    public static synchronized HostApplicationDelegate getInstance(HostApplication application) {
        if (null == mInstance) {
            mInstance = new HostApplicationDelegate(application);
        }
        return mInstance;
    }

    public void beforeAttachBaseContext(Application application) {
        // Publishes the application statically so Plugin.getPlugin and Plugin.makeApplication can
        // reach it for the host.
        HostRuntimeArgs.mApplication = application;
    }

    public final void attachBaseContext(Context context) {
        logger = ZLogger.getDefaultLogger();
        // Created before the installer starts, so from here on the context getters below use this
        // object instead of the base context.
        mHostAppContext = new HostAppContext(context);
        Thread.setDefaultUncaughtExceptionHandler(new ZeusUncaughtHandler());

        // 回调列表
        List<BundleManager.BundleLifecycleCallback> callbacks = new ArrayList<>();
        // 注册回调
        callbacks.add(mHostAppContext);
        // HostAppContext is added first and this delegate second; the delegate's only callback
        // with a body is onCollectAllInstalledBundleInfo.
        callbacks.add(this); // onCollectAllInstalledBundleInfo
        // 启动框架
        ZConfiguration configuration = new ZConfiguration.Builder().setApplication(mApplication).setDebug(mApplication.isDebug())
                .setContext(mApplication.getBaseContext()).setBundleLifecycleCallbacks(callbacks).setMonitor(mApplication.getMonitor())
                .build();
        // 开始处理
        Installer.getInstance().initInstaller(configuration);
    }

    /**
     * Each getter below falls back to the application's base context while mHostAppContext is
     * still null, that is, before attachBaseContext.
     */
    public Resources getResources() {
        return mHostAppContext == null ? getBaseContext().getResources() : mHostAppContext.getResources();
    }

    public AssetManager getAssets() {
        return mHostAppContext == null ? getBaseContext().getAssets() : mHostAppContext.getAssets();
    }

    public Object getSystemService(String name) {
        return mHostAppContext == null ? getBaseContext().getSystemService(name) : mHostAppContext.getSystemService(name);
    }

    public Resources.Theme getTheme() {
        return mHostAppContext == null ? getBaseContext().getTheme() : mHostAppContext.getTheme();
    }

    public void startActivity(Intent intent) {
        if (mHostAppContext == null)
            getBaseContext().startActivity(intent);
        else
            mHostAppContext.startActivity(intent);
    }

    public void startActivity(Intent intent, android.os.Bundle bundle) {
        if (mHostAppContext == null)
            getBaseContext().startActivity(intent, bundle);
        else
            mHostAppContext.startActivity(intent, bundle);
    }

    /**
     * 等待框架初始化完成，等待一段时间。
     */
    public final void waitForInit(final Runnable action, final long maxTime) {
        final long now = System.currentTimeMillis();
        // The remaining budget is carried through recursion. With maxTime 100, a retry after about
        // 20 ms is called with about 80. Because now is reset on each call, the elapsed part fires
        // only once the passed budget is zero or below.
        if (hasInitFinished() || System.currentTimeMillis() - now >= maxTime) {
            // The action runs on the main thread whether init finished or time ran out, so it must
            // not assume init is complete.
            mHandler.post(action);
            return;
        }
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                waitForInit(action, maxTime - System.currentTimeMillis() + now);
            }
        }, WAIT_INTERVAL);
    }

    /**
     * 等待父容器以及上级Bundle的初始化完成。
     * 此方法调用中将会阻塞直到初始化完成。注意在主线程中调用此方法可能造成卡顿。
     */
    public final void waitForInit() {
        if (hasInitFinished())
            return;
        String name = Thread.currentThread().getName();
        // Locks the thread name string so that wait can be called with a timeout. Each wakeup
        // after 20 ms rechecks init, and thrown errors are swallowed, so the loop ends only when
        // init finishes.
        synchronized (name) {
            while (!hasInitFinished()) {
                try {
                    name.wait(WAIT_INTERVAL);
                } catch (Throwable e) {
                }
            }
        }
    }

    /**
     * 等待框架初始化完成，等待一段时间。
     */
    public final void waitForInit(long maxTime) {
        if (hasInitFinished())
            return;
        String name = Thread.currentThread().getName();
        synchronized (name) {
            long back = SystemClock.elapsedRealtime();
            while (!hasInitFinished()) {
                try {
                    name.wait(WAIT_INTERVAL);
                    // Elapsed time is checked only after each wait, so the loop can run up to one
                    // interval past maxTime. With maxTime 50 it breaks after the third wait, at
                    // about 60 ms.
                    if (SystemClock.elapsedRealtime() - back >= maxTime)
                        break;
                } catch (Throwable e) {
                }
            }
        }// synchronized end
    }

    public boolean hasInitFinished() {
        // Both checks query BundleManager for mApplication, and the result is logged on every
        // call, so each poll adds a verbose log line.
        boolean coreSDK = BundleManager.getInstance(mApplication).isAllBundleLoaded();
        //是不是所有的bundle（除懒加载）都加载完成了
        boolean isNotLazyBundleInstalled = BundleManager.getInstance(mApplication).isNotLazyBundleInstalled();
        logger.v("wait for init-isNotLazyBundleInstalled[" + isNotLazyBundleInstalled + "] coreSDK[" + coreSDK + "]," + " Thread: " + Thread.currentThread().getName());
        return isNotLazyBundleInstalled && coreSDK;
    }

    public void waitApplicationPrepared() {
    }

    public final boolean isInMainProcess(Context context) {
        return ZUtil.isInMainProcess(context);
    }

    public String[] getPackagePrefix() {
        return new String[]{"com.fenvolin", "com.qualator"};
    }

    /**
     * Returns the shared bundle itself, so a change by one caller is visible to every other
     * caller.
     */
    public final android.os.Bundle getData() {
        return mData;
    }

    public String getMainActivityName() {
        return ZUtil.getMainActivityName(mApplication);
    }

    @Override
    public void onCollectAllInstalledBundleInfo(Collection<PluginInfo> infos) {
        // Lets the application act once the installer has gathered all installed bundle info; the
        // other bundle callbacks here do nothing.
        mApplication.onPrepareInstallBundle();
    }

    @Override
    public void onBundleInstalled(Bundle bundle) {
    }

    @Override
    public void onBundleUnInstalled(Bundle bundle) {
    }

    @Override
    public void onAllBundleInstalled(Collection<Bundle> currentBundles) {
    }

    @Override
    public void onBundleInstallFail(PluginInfo info, String reason) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        // Splash activities are skipped; page_switch init tasks are triggered on each resume of
        // any other activity.
        if (ZUtil.isSplashActivity(activity))
            return;
        InitTaskManager.executeTask(InitTask.TaskRuntime.page_switch);
        logger.v("onActivityResumed, name:" + activity.getClass().getName());
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        logger.v("onActivityStarted, name:" + activity.getClass().getName());
    }

    @Override
    public final void onActivityPaused(Activity activity) {
        logger.v("onActivityPaused, name:" + activity.getClass().getName());
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        logger.v("onActivityStopped, name:" + activity.getClass().getName());
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        logger.v("onActivityDestroyed, name:" + activity.getClass().getName());
    }

    @Override
    public final void onActivityCreated(Activity activity, android.os.Bundle savedInstanceState) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, android.os.Bundle outState) {
    }

    private Context getBaseContext() {
        return mApplication.getBaseContext();
    }
}
