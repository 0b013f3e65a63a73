/*
 * Schedules dex2oat compilation of plugin bundle archives, and only on ART in the app's main
 * process. Until setBootCompleted runs, start only collects bundles in mInitBundles.
 * setBootCompleted then waits five seconds, waiting again while the host's init-task interceptor
 * intercepts, and compiles the whole batch in one Dex2OatService call. After boot, start posts
 * each bundle to a dedicated handler thread, which hands it to a three-thread pool for a single
 * compile. On Android 8.0+ a bundle whose archive sits in an unwritable directory is first copied
 * to a writable path, and such copies are queued in mShouldUpdateBundleList so that
 * onForegroundToBackground can ask BundleManager to update installed plugins.
 */
package com.qualator.framework.bundle;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.jalnelix.android.lib.instrument.thread.ShadowExecutors;
import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.qualator.framework.Framework;
import com.qualator.framework.dex2oat.Dex2OatService;
import com.qualator.framework.init.InitTaskInterceptor;
import com.qualator.framework.install.HostRuntimeArgs;
import com.qualator.framework.util.ARTRuntimeUtil;
import com.qualator.framework.util.ZLogger;
import com.qualator.framework.util.ZUtil;

import java.io.File;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class BundleDex2OatManager {

    /**
     * Last plugin-update task submitted by onForegroundToBackground; a new one is submitted only
     * when this is null or already done.
     */
    static Future<Void> future;
    /**
     * Keyed by package name, so a later copy of the same package replaces the earlier one; the
     * compile tasks fill it and this class only checks whether it is empty.
     */
    static final Map<String, Bundle> mShouldUpdateBundleList = new ConcurrentHashMap<>();
    private static final ZLogger logger = ZLogger.getLogger("BundleDex2OatManager");
    /**
     * The batch compile, each single-bundle compile and the plugin-update task all run on this
     * three-thread pool.
     */
    private static final ExecutorService mExecutorService = ShadowExecutors.newFixedThreadPool(3,
            "\u200bcom.qualator.framework.bundle.BundleDex2OatManager");
    /**
     * Volatile because start reads it without the lock that setBootCompleted holds while setting
     * it.
     */
    static volatile boolean sBootCompleted = false;
    /**
     * Bundles passed to start before boot completes; the set keeps each bundle once and lets
     * startInternal iterate a snapshot while start keeps adding.
     */
    private static CopyOnWriteArraySet<Bundle> mInitBundles = new CopyOnWriteArraySet<>();

    static final HandlerThread handlerThread = ShadowHandlerThread.newHandlerThread(
            "BundleDex2OatManager-thread", "\u200bcom.qualator.framework.bundle.BundleDex2OatManager");

    static {
        // Started in the static initializer so its looper exists when the Handler field below is
        // built from it; static initializers run in text order, and getLooper on a thread that was
        // never started gives no looper.
        ShadowThread.setThreadName(handlerThread, "\u200bcom.qualator.framework.bundle.BundleDex2OatManager").start();
    }

    static final Handler handler = new Handler(handlerThread.getLooper());

    /**
     * Returns at once off ART or outside the main process; before boot the bundle is only
     * remembered for the batch, afterwards it is compiled on its own.
     */
    public static void start(final Bundle bundle) {
        if (!detectEnv()) {
            return;
        }

        // Posting to the handler thread returns control to the caller at once; the compile itself
        // still runs on the pool.
        if (sBootCompleted) { // 已经启动完成，可以直接进行dex2oat
            handler.post(new Runnable() {
                @Override
                public void run() {
                    singleDex2oat(bundle);
                }
            });
        } else {
            if (mInitBundles != null) {
                mInitBundles.add(bundle);
            }
        }
    }

    /**
     * True only when the VM is ART and the current process is the app's main process; start and
     * setBootCompleted do nothing otherwise.
     */
    private static boolean detectEnv() {
        if (!ARTRuntimeUtil.isVMArt()) {
            return false;
        }
        if (!ZUtil.isInMainProcess(Framework.appContext())) {
            return false;
        }

        return true;
    }

    // 启动过程中安装过的插件
    private static void startInternal() {
        if (mInitBundles != null && !mInitBundles.isEmpty()) {
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    // optFiles[i] and outputFiles[i] describe the same bundle, the archive to
                    // compile and its output file under that bundle's opt directory; with three
                    // collected bundles both arrays have length three.
                    String[] optFiles = new String[mInitBundles.size()];
                    String[] outputFiles = new String[mInitBundles.size()];
                    int i = 0;
                    for (Bundle bundle : mInitBundles) {
                        Bundle newBundle = checkBundle(bundle);
                        // A bundle is recorded for a later plugin update only when Bundle.equals
                        // counts it as the same bundle and its archive path changed, which can
                        // only happen when checkBundle returned a copy.
                        if (newBundle.equals(bundle) && !TextUtils.equals(newBundle.mPluginInfo.archiveFilePath,
                                bundle.mPluginInfo.archiveFilePath)) {
                            mShouldUpdateBundleList.put(newBundle.mPluginInfo.packageName, newBundle);
                        }
                        String optDir = BundleManager.getOptDir(newBundle.mPluginInfo);
                        String outputFilePath = DexFileUtil.generateOutputName(newBundle.mPluginInfo.archiveFilePath, optDir);
                        optFiles[i] = newBundle.mPluginInfo.archiveFilePath;
                        outputFiles[i] = outputFilePath;
                        i++;
                    }
                    // Emptied once the arrays are filled; the whole batch then goes to
                    // Dex2OatService in a single call.
                    mInitBundles.clear();
                    Dex2OatService.start(Framework.appContext(), optFiles, outputFiles);
                }
            });
        }
    }

    /**
     * Same steps as one pass of the batch loop in startInternal, but sends one bundle per
     * Dex2OatService call.
     */
    private static void singleDex2oat(final Bundle bundle) {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                Bundle newBundle = checkBundle(bundle);

                if (newBundle.equals(bundle) && !TextUtils.equals(newBundle.mPluginInfo.archiveFilePath,
                        bundle.mPluginInfo.archiveFilePath)) {
                    mShouldUpdateBundleList.put(newBundle.mPluginInfo.packageName, newBundle);
                }
                String optDir = BundleManager.getOptDir(newBundle.mPluginInfo);
                String outputFilePath = DexFileUtil.generateOutputName(newBundle.mPluginInfo.archiveFilePath, optDir);
                Dex2OatService.start(Framework.appContext(), new String[]{newBundle.mPluginInfo.archiveFilePath},
                        new String[]{outputFilePath});
            }
        });
    }

    // 目录不可写时，拷贝一份bundle到可写的路径
    private static Bundle checkBundle(Bundle bundle) {
        // Only on Android 8.0 (API 26) and later; on older versions the archive is compiled where
        // it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!new File(bundle.mPluginInfo.archiveFilePath).getParentFile().canWrite()) {
                try {
                    Bundle newBundle = bundle.copy();
                    // The copy's PluginInfo takes its new archive path from
                    // BundleManager.getBundleFilePath before the file is written there.
                    newBundle.mPluginInfo.archiveFilePath = BundleManager.getBundleFilePath(newBundle.mPluginInfo);
                    // copy bundle from the host lib to archiveFilePath
                    BundleFileUtil.copyFileFromLib(Framework.appContext().getClassLoader(),
                            newBundle.mPluginInfo.soLibFileName, newBundle.mPluginInfo.archiveFilePath);
                    return newBundle;
                } catch (Exception e) {
                    // Any failure during the copy is logged and the original bundle is returned,
                    // so compilation still goes ahead on the original path.
                    logger.e("doDexOpt error:" + e.getMessage());
                }
            }
        }
        return bundle;
    }

    /**
     * Does nothing until a compile task has recorded a copied bundle; entries are not removed
     * here, so each later call submits a new update unless the previous one is still running.
     */
    public static void onForegroundToBackground(final Context applicationContext) {
        if (mShouldUpdateBundleList.isEmpty()) {
            return;
        }

        // 异步更新普通插件
        if (future == null || future.isDone()) {
            future = mExecutorService.submit(new Callable<Void>() {
                @Override
                public Void call() {
                    BundleManager.getInstance(applicationContext)
                            .updateInstalledPlugins();
                    return null;
                }
            });
        }
    }


    /**
     * Synchronized so that only one caller sets sBootCompleted and schedules the batch; every
     * later call returns early.
     */
    public static synchronized void setBootCompleted() {
        if (!detectEnv()) {
            return;
        }
        if (sBootCompleted) { // 已经启动过，则不再重复执行
            return;
        }
        if (!sBootCompleted) { // 启动完成
            sBootCompleted = true;

            // 启动过程发现的插件进行dex2oat
            if (mInitBundles != null && !mInitBundles.isEmpty()) {
                // 先延迟5秒
                final Runnable startTask = new Runnable() {
                    @Override
                    public void run() {
                        // Expects the Application stored in HostRuntimeArgs to be a
                        // HostApplication; the cast throws otherwise.
                        HostApplication application = (HostApplication) HostRuntimeArgs.mApplication;
                        InitTaskInterceptor interceptor = application.getInitTaskInterceptor();
                        if (interceptor != null) {
                            if (interceptor.intercept()) {
                                logger.d("Init task was intercepted");
                                // Re-posts this same runnable, so the batch keeps waiting in
                                // five-second steps for as long as the interceptor returns true.
                                handler.postDelayed(this, 5000);
                                return;
                            }
                        }
                        startInternal();
                    }
                };
                handler.postDelayed(startTask, 5000);
            }
        }
    }
}
