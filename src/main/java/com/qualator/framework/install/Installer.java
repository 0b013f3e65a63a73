/*
 * Boots the plugin framework as a process-wide singleton. initInstaller copies the application,
 * base context and resources into HostRuntimeArgs, gets the BundleManager, registers the
 * configured bundle lifecycle callbacks and an app-status listener, and starts a handler thread.
 * init then resolves the Host and sets up DispatchClassLoader and ARTRuntimeUtil on the calling
 * thread, and posts BundleManager.init to the handler thread. initInstaller must run before
 * getPlugin or getInstalledBundle, because both read HostRuntimeArgs.mApplication or
 * mBundleManager. getHost creates the Host lazily, using double-checked locking on the object
 * lock.
 */
package com.qualator.framework.install;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.sugar.api.MethodTracer;
import com.qualator.framework.annotation.Export;
import com.qualator.framework.bundle.Bundle;
import com.qualator.framework.bundle.BundleManager;
import com.qualator.framework.bundle.DispatchClassLoader;
import com.qualator.framework.bundle.Host;
import com.qualator.framework.bundle.Plugin;
import com.qualator.framework.bundle.PluginOrderCallback;
import com.qualator.framework.init.AppStatusMonitor;
import com.qualator.framework.patch.PatchUpdateHelper;
import com.qualator.framework.util.ARTRuntimeUtil;
import com.qualator.framework.util.ZConfiguration;
import com.qualator.framework.util.ZUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Export
public final class Installer {

    private static final String INSTALL_INIT = "Install.Init";
    private ZConfiguration mConfiguration;
    private AppStatusMonitor mAppStatusMonitor;
    /**
     * Lock object used only by getHost, so that concurrent first calls create a single Host.
     */
    private Object object = new Object();
    private BundleManager mBundleManager;
    private Context mContext;
    /**
     * volatile so the unlocked fast path in getHost sees a fully published Host.
     */
    private volatile Host mHost;
    /**
     * Thread and handler exist only to run BundleManager.init off the caller's thread, and the
     * thread's looper quits once that work is done.
     */
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    /**
     * Only stored and returned here; nothing in this class invokes it.
     */
    private volatile PluginOrderCallback pluginOrderCallback;

    /**
     * The monitor is created here rather than in initInstaller, so registerAppStatusListener works
     * even before initialization.
     */
    private Installer() {
        mAppStatusMonitor = new AppStatusMonitor();
    }

    public static Installer getInstance() {
        return InstallerHolder.installer;
    }

    public void initInstaller(ZConfiguration configuration) {
        HostRuntimeArgs.mApplication = configuration.getApplication();
        HostRuntimeArgs.mBaseContext = configuration.getContext();
        HostRuntimeArgs.mHostResources = configuration.getContext().getResources();
        mConfiguration = configuration;
        mContext = configuration.getContext();
        // Must be assigned before the next line, because the single-callback overload dereferences
        // mBundleManager without a null check.
        mBundleManager = BundleManager.getInstance(mContext);
        registerBundleLifecycleCallback(configuration.getBundleLifecycleCallbacks());
        // The monitor is attached to activity lifecycle events only in the main process.
        if (ZUtil.isInMainProcess(HostRuntimeArgs.mApplication)) {
            HostRuntimeArgs.mApplication.registerActivityLifecycleCallbacks(mAppStatusMonitor);
        }

        registerAppStatusListener(new AppStatusMonitor.AppStatusListener() {
            @Override
            public void onForegroundToBackground(Activity activity) {
                // When either patch or upgrade deployment is flagged, moving the app to the
                // background exits the process.
                if (PatchUpdateHelper.mShouldDeploy || UpgradeHelper.mShouldDeploy) {
                    ZUtil.systemExit();
                }
            }

            @Override
            public void onBackgroundToForeground(Activity activity, boolean isFirst) {

            }
        });

        mHandlerThread = ShadowHandlerThread.newHandlerThread(INSTALL_INIT,
                "\u200bcom.qualator.framework.install.Installer");
        ShadowThread.setThreadName(mHandlerThread, "\u200bcom.qualator.framework.install.Installer").start();
        // HandlerThread.getLooper blocks until the started thread has prepared its looper, so the
        // handler is bound to a live looper.
        mHandler = new Handler(mHandlerThread.getLooper());
        init();
    }

    private void init() {
        try {
            // A failure is printed and swallowed; mHost stays null, so a later getHost call tries
            // to create it again.
            getHost();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        // Class loader and ART setup run synchronously on the caller's thread, before the bundle
        // initialization is queued.
        DispatchClassLoader.init(mContext);

        ARTRuntimeUtil.init(mContext);

        // BundleManager 在子线程中初始化,完成后退出该线程的 Looper
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mBundleManager.init();
                // Quitting ends the thread after its single task, so any later post through
                // mHandler is rejected.
                if (mHandlerThread.getLooper() != null) {
                    mHandlerThread.getLooper().quit();
                }
            }
        });
    }

    /**
     * 获取宿主实例
     */
    public Host getHost() {
        // Fast path without locking once the Host exists; the re-check inside the lock stops two
        // racing callers from both creating it.
        if (mHost != null) {
            return mHost;
        }
        synchronized (object) {
            if (mHost == null) {
                mHost = Host.getInstance(mContext);
            }
        }
        return mHost;
    }

    public ZConfiguration getConfiguration() {
        return mConfiguration;
    }

    public AppStatusMonitor getAppStatusMonitor() {
        return mAppStatusMonitor;
    }


    /**
     * 获取某个bundle包名对应的bundle
     */
    public Plugin getPlugin(String bundleName) {
        // The app's own package name maps to the Host rather than to a bundle, e.g.
        // getPlugin(getPackageName()) returns getHost().
        if (HostRuntimeArgs.mApplication.getPackageName().equals(bundleName)) {
            return getHost();
        }
        // Returns null if no BundleManager has been created yet.
        return mBundleManager == null ? null : mBundleManager.getBundle(bundleName);
    }

    /**
     * 注册bundle的生命周期
     */
    public void registerBundleLifecycleCallback(BundleManager.BundleLifecycleCallback callback) {
        if (callback == null) {
            return;
        }
        mBundleManager.registerBundleLifecycleCallback(callback);
    }

    /**
     * 注册bundle的生命周期
     *
     * @param callback bundle的生命周期
     */
    public void registerBundleLifecycleCallback(Context context, BundleManager.BundleLifecycleCallback callback) {
        if (callback == null) {
            return;
        }
        // This overload can create the BundleManager from the given context, so callbacks can be
        // registered before initInstaller has run.
        if (mBundleManager == null) {
            mBundleManager = BundleManager.getInstance(context);
        }
        mBundleManager.registerBundleLifecycleCallback(callback);
    }

    private void registerBundleLifecycleCallback(
            List<BundleManager.BundleLifecycleCallback> callbacks) {
        // A null or empty list registers nothing; each element then goes through the null-ignoring
        // single overload.
        if (callbacks == null || callbacks.size() == 0) {
            return;
        }
        for (int i = 0; i < callbacks.size(); i++) {
            registerBundleLifecycleCallback(callbacks.get(i));
        }
    }

    /**
     * 注册app的生命周期
     *
     * @param appStatusListener app的生命周期
     */
    public void registerAppStatusListener(AppStatusMonitor.AppStatusListener appStatusListener) {
        // Entry and exit are reported to the tracer around the actual registration.
        MethodTracer.tracer.onMethodEnter(5, 10, 1, "com.qualator.framework.install.Installer", "registerAppStatusListener",
                "(Lcom/qualator/framework/init/AppStatusMonitor$AppStatusListener;)V", this);
        if (mAppStatusMonitor != null) {
            mAppStatusMonitor.registerAppStatusListener(appStatusListener);
        }
        MethodTracer.tracer.onMethodExit(10, 1, "com.qualator.framework.install.Installer", "registerAppStatusListener",
                "(Lcom/qualator/framework/init/AppStatusMonitor$AppStatusListener;)V", this);
    }

    /**
     * 解除对app生命周期的监听
     *
     * @param appStatusListener app的生命周期
     */
    public void unregisterAppStatusListener(AppStatusMonitor.AppStatusListener appStatusListener) {
        if (mAppStatusMonitor != null) {
            mAppStatusMonitor.unregisterAppStatusListener(appStatusListener);
        }
    }

    /**
     * 获取所有已加载的bundle
     */
    public List<Bundle> getInstalledBundle() {
        // Needs mBundleManager to be set; the result is a new list, so changing it does not alter
        // the manager's map.
        Map<String, Bundle> loadedBundle = mBundleManager.getAllLoadedBundles();
        return new ArrayList<>(loadedBundle.values());
    }

    public void setPluginOrderCallback(PluginOrderCallback callback) {
        this.pluginOrderCallback = callback;
    }

    public PluginOrderCallback getPluginOrderCallback() {
        return this.pluginOrderCallback;
    }

    /**
     * Holder idiom: the JVM creates the Installer once, on the first getInstance call, through
     * class initialization.
     */
    public static final class InstallerHolder {
        public static final Installer installer = new Installer();
    }
}
