/*
 * Builds each bundle's BundleClassLoader on a fixed-size background pool and hands it out later by
 * package name. createClassLoader submits a task and stores its Future in a concurrent map keyed
 * by package name. The task creates the opt and native-lib directories, builds the loader, and
 * takes a repair path when dex optimization failed or the archive is missing. getBundleClassloader
 * looks up that Future and blocks on it, so a bundle must be submitted before it is asked for. In
 * fast-app mode, a lookup waits up to five seconds on a shared name set that createClassLoader
 * fills and notifies. A listener registered in the static initializer runs patch dex work and
 * cache cleanup once, on the first move to background.
 */
package com.qualator.framework.bundle;

import android.app.Activity;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.jalnelix.android.lib.configmap.ConfigMap;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThreadPoolExecutor;
import com.qualator.framework.Framework;
import com.qualator.framework.init.AppStatusMonitor;
import com.qualator.framework.install.HostRuntimeArgs;
import com.qualator.framework.install.Installer;
import com.qualator.framework.monitor.MonitorHelper;
import com.qualator.framework.patch.PatchManager;
import com.qualator.framework.patch.PatchUpdateHelper;
import com.qualator.framework.patch.PatchUtil;
import com.qualator.framework.util.ARTRuntimeUtil;
import com.qualator.framework.util.ZLogger;
import com.qualator.framework.util.ZUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * <b>Function:</b>负责classloader构建的工具类,异步在线程中预创建classLoader，同时构建实例
 * <br>而BundleClassLoader创建包括：
 * 1、插件opt文件夹准备
 * 2、捆绑包副本拷贝和校验
 * 3、dex优化处理
 */
class BundleClassloaderCreator {
    private static final String TAG = "ClassLoaderCreator";
    private static final ZLogger logger = ZLogger.getDefaultLogger();
    /**
     * One thread more than the CPU count, with a floor of 3: 2 cores gives max(3, 3) = 3, and 8
     * cores gives 9. Core and maximum sizes are equal, so the pool stays fixed and extra tasks
     * wait in the unbounded queue.
     */
    private static final int THREAD_COUNT = Math.max(Runtime.getRuntime().availableProcessors() + 1, 3);
    /**
     * Set before the patch work begins, so a later background transition returns early even if
     * that work threw.
     */
    private static volatile boolean sHasOptAction = false; //只需要在应用第一次启动时处理
    /**
     * Serves both as the lock and as the record of names submitted in fast-app mode;
     * getBundleClassloader waits on this object until a name appears.
     */
    private static Set<String> BUNDLE_NAME_SET = new HashSet<String>();

    private static final ThreadFactory mThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable r) {
            // Threads are numbered from 1 because the counter is incremented before it is read.
            return ShadowThread.newThread(r, "ClassLoaderCreator #" + mCount.incrementAndGet(), "\u200bcom.qualator.framework.bundle.BundleClassloaderCreator$1");
        }
    };

    private static ExecutorService mExecutorService = ShadowThreadPoolExecutor.newOptimizedThreadPoolExecutor(THREAD_COUNT, THREAD_COUNT, 1, TimeUnit.MINUTES,
            new LinkedBlockingQueue<Runnable>(), mThreadFactory, "\u200bcom.qualator.framework.bundle.BundleClassloaderCreator");
    /**
     * Keyed by package name; submitting the same bundle again replaces the earlier Future.
     */
    private static Map<String, Future<BundleClassLoader>> mFutureTasks;

    static {
        ((ThreadPoolExecutor) mExecutorService).allowCoreThreadTimeOut(true);
        mFutureTasks = new ConcurrentHashMap<String, Future<BundleClassLoader>>();

        // Registered only once this class is first initialized, so background transitions before
        // that point trigger nothing here.
        Installer.getInstance().registerAppStatusListener(new AppStatusMonitor.AppStatusListener() {
            @Override
            public void onForegroundToBackground(Activity activity) {
                //进后台执行dex优化处理
                doDexOpt();
                // Runs on every background transition, even when doDexOpt returned early.
                BundleDex2OatManager.onForegroundToBackground(activity.getApplicationContext());
            }

            @Override
            public void onBackgroundToForeground(Activity activity, boolean isFirstForeground) {

            }
        });
    }

    /**
     * @param bundle
     * @return void
     * @throws
     * @Title: createClassLoader
     * @Description: 创建一个future的classLoader
     */
    public static void createClassLoader(final Bundle bundle) {
        // A null bundle records no Future, so a later getBundleClassloader for it finds nothing.
        if (bundle == null) {
            return;
        }
        Future<BundleClassLoader> future = mExecutorService.submit(new Callable<BundleClassLoader>() {
            @Override
            public BundleClassLoader call() {
                long startTime = SystemClock.elapsedRealtime();
                logger.i("start to create BundleClassLoader, bundle: " + bundle.mPluginInfo.packageName);
                BundleClassLoader classLoader = makeClassLoader(bundle);
                logger.d("[" + bundle.mPluginInfo.packageName + "]" + "make BundleClassLoader spent time:" + (SystemClock.elapsedRealtime() - startTime));
                return classLoader;
            }
        });

        // The put, the add and the notifyAll happen under one lock, so a waiting reader that sees
        // the name also finds its Future.
        if (ConfigMap.getDefault().isFastApp()) {
            //fast app立即设置一个特殊状态
            synchronized (BUNDLE_NAME_SET) {
                mFutureTasks.put(bundle.mPluginInfo.packageName, future);
                BUNDLE_NAME_SET.add(bundle.mPluginInfo.packageName);
                BUNDLE_NAME_SET.notifyAll();
            }
        } else {
            mFutureTasks.put(bundle.mPluginInfo.packageName, future);
        }

    }

    /**
     * @param bundleName
     * @return BundleClassLoader
     * @throws
     * @Title: getBundleClassloader
     * @Description: 获取一个捆绑包的classloader实例
     */
    public static BundleClassLoader getBundleClassloader(String bundleName) {

        try {
            Future<BundleClassLoader> future = null;

            // The remaining time is recomputed on each pass, so wakeups never stretch the total
            // wait past 5000 ms; a wakeup at 1200 ms waits 3800 ms more. Exceptions from wait are
            // swallowed and the loop goes on.
            if (ConfigMap.getDefault().isFastApp()) {
                synchronized (BUNDLE_NAME_SET) {
                    long startTime = System.currentTimeMillis();
                    long remaining;
                    while (!BUNDLE_NAME_SET.contains(bundleName)
                            && (remaining = 5000 - (System.currentTimeMillis() - startTime)) > 0) {//5秒超时
                        try {
                            BUNDLE_NAME_SET.wait(remaining);
                        } catch (Exception ex) {
                        }
                    }
                    //检测下是否存在
                    future = mFutureTasks.get(bundleName);
                }
            } else {
                future = mFutureTasks.get(bundleName);
            }

            // Null when the bundle was never submitted or the fast-app wait timed out.
            if (future == null) {
                return null;
            }
            long startTime = SystemClock.elapsedRealtime();
            logger.i("[" + bundleName + "]start to get bundle ClassLoader, bundle: " + bundleName);
            // Blocks until the task finishes. An exception thrown inside makeClassLoader comes out
            // as an ExecutionException, which is reported below and turned into a null result.
            BundleClassLoader classLoader = future.get();
            logger.d("[" + bundleName + "]" + "get bundle ClassLoader time:" + (SystemClock.elapsedRealtime() - startTime));
            return classLoader;
        } catch (Exception e) {
            logger.e("create classloader [" + bundleName + "] error", e);
            MonitorHelper.trackBundleInstallFail("create ClassLoader error", new PluginInfo(bundleName));
            MonitorHelper.reportException("create ClassLoader error, bundleName:" + bundleName, e);
            return null;
        }
    }

    /**
     * @param
     * @return void
     * @throws
     * @Title: doDexOpt
     * @Description: dex优化执行，该逻辑需要在进入后台的时候执行
     */
    private static void doDexOpt() {
        // Runs only in the main process, only on ART, and only once per process.
        if (!ZUtil.isInMainProcess(HostRuntimeArgs.mApplication)) {
            return;
        }
        if (!ARTRuntimeUtil.isVMArt()) {
            //仅执行art处理逻辑
            return;
        }
        if (sHasOptAction) {
            //免得多次执行，影响性能
            return;

        } else {
            sHasOptAction = true;
        }

        PatchManager.PatchInfo patchInfo = PatchUtil.getPatchInfo(HostRuntimeArgs.mApplication);
        //如果已经执行过不再重复
        if (patchInfo != null && !patchInfo.dexOpted) {
            boolean dexOpted = PatchUpdateHelper.makePatch(HostRuntimeArgs.mApplication, patchInfo);
            // 重新写下去
            patchInfo.dexOpted = dexOpted;
            patchInfo.enabled = dexOpted;
            PatchUtil.savePatchInfo(HostRuntimeArgs.mApplication, patchInfo);
            PatchUpdateHelper.mShouldDeploy = true;
        }
        ARTRuntimeUtil.onFirstStarted(Framework.appContext());
        //清理无效的安装
        BundleManager.getInstance(HostRuntimeArgs.mApplication).checkAndClearInvalidBundleCache();
    }

    private static BundleClassLoader makeClassLoader(Bundle bundle) {
        long startTimeDexOpt = SystemClock.elapsedRealtime();

        PluginInfo pluginInfo = bundle.mPluginInfo;
        // Throws when the archive path is empty; the exception travels through the Future to
        // getBundleClassloader.
        prepareBundleInstallEnvironment(pluginInfo);
        BundleClassLoader bundleClassLoader = new BundleClassLoader(pluginInfo.archiveFilePath, BundleManager.getOptDir(pluginInfo), BundleManager.getNativeLibDir(pluginInfo), bundle);
        File file = new File(pluginInfo.archiveFilePath);
        // The first loader is kept when the repair returns null.
        if (!bundle.isDexOptSuccess() || !file.exists()) {
            //重新构建classloader
            BundleClassLoader re = checkAndTryRepair(bundle);
            if (re != null) {
                bundleClassLoader = re;
            }
            // The message depends on the state: if dex opt succeeded, the cause must be the
            // missing file, reported as a damaged source.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                MonitorHelper.trackDexOptError((bundle.isDexOptSuccess() ? "The source file is damaged" : "Can't make DexFile from lib dir"), pluginInfo);
            }
        }
        logger.d("[" + pluginInfo.packageName + "]DexOpt spent time:" + (SystemClock.elapsedRealtime() - startTimeDexOpt) + ", dex2oatEnabled:" + ARTRuntimeUtil.isDex2oatEnabled());
        return bundleClassLoader;
    }

    /**
     * @param bundle
     * @return BundleClassLoader
     * @throws
     * @Title: checkAndTryRepair
     * @Description: dex文件异常check并尝试修复，该方法主要是没有正常构建dex文件时调用
     */
    private static BundleClassLoader checkAndTryRepair(Bundle bundle) {
        PluginInfo pluginInfo = bundle.mPluginInfo;
        String dexPath = BundleManager.getOptDir(pluginInfo);
        String libPath = BundleManager.getNativeLibDir(pluginInfo);

        File optFile = new File(dexPath);

        // A missing archive is only reported here; the repair still goes on with the bundle file
        // path.
        if (!new File(pluginInfo.archiveFilePath).exists() &&
                Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            MonitorHelper.trackBundleInstallFail("source file is not exist", pluginInfo);
            MonitorHelper.reportError("source file is not exist");
        }

        try {
            //从lib目录复制捆绑包文件
            String filePath = BundleManager.getBundleFilePath(pluginInfo);
            if (!new File(filePath).exists()) {
                BundleFileUtil.copyFileFromLib(HostRuntimeArgs.mApplication
                        .getClassLoader(), pluginInfo.soLibFileName, filePath);
            }
            if (!new File(filePath).exists()) {
                MonitorHelper.trackBundleInstallFail("File does not exist when redo DexOpt operation", pluginInfo);
                return null;
            }
            BundleClassLoader bundleClassLoader = new BundleClassLoader(filePath, dexPath, libPath, bundle);

            // The plugin is switched to the new path with status MOVE only when the path changed
            // and the opt succeeded. The change is persisted only in the main process.
            if (!filePath.equals(pluginInfo.archiveFilePath) && bundleClassLoader.isDexOptSucceed()) {
                //更新PluginInfo信息
                //重新构建
                pluginInfo.archiveFilePath = filePath;
                //修改状态
                pluginInfo.installStatus = PluginInfo.InstallStatus.MOVE;
                if (ZUtil.isInMainProcess(HostRuntimeArgs.mApplication)) {
                    BundleManager.getInstance(HostRuntimeArgs.mApplication).updateInstalledPlugins();
                }
            }

            // The loader is returned even when opt failed; the failure is only reported.
            if (!bundleClassLoader.isDexOptSucceed()) {
                MonitorHelper.trackBundleInstallFail("DexOpt operation failed", pluginInfo);
                MonitorHelper.reportError("DexOpt operation failed, bundle:" + pluginInfo.packageName);
            }

            // Success in this log means only that the opt directory holds at least one entry.
            logger.d("recreate DexClassLoader " + ((optFile.list() == null || optFile
                    .list().length == 0) ? "Fail" : "success") + ", bundle:" + pluginInfo
                    .packageName);
            return bundleClassLoader;
        } catch (Exception e) {
            // error happens again. we can do nothing to repair the error,so behave well
            logger.e("can't recreate DexClassloader", e);
            MonitorHelper.reportException("can't recreate DexClassloader", e);
        }
        return null;
    }

    /**
     * @param pluginInfo
     * @return void
     * @throws
     * @Title: prepareBundleInstallEnvironment
     * @Description: 预准备安装环境，包括目录创建
     */
    private static void prepareBundleInstallEnvironment(PluginInfo pluginInfo) {
        // Precondition: a PluginInfo with a non-empty archive path; otherwise this throws.
        if (pluginInfo == null || TextUtils.isEmpty(pluginInfo.archiveFilePath)) {
            MonitorHelper.trackOtherError("prepare bundle install environment error-BundleManager");
            throw new RuntimeException("prepare bundle install environment error");
        }
        long startTime = SystemClock.elapsedRealtime();
        // create the opt and native lib directories
        File dexPath = new File(BundleManager.getOptDir(pluginInfo));
        if (!dexPath.exists()) {
            dexPath.mkdirs();
        }
        File nativeLib = new File(BundleManager.getNativeLibDir(pluginInfo));
        if (!nativeLib.exists()) {
            nativeLib.mkdirs();
        }
        // Only the main process extracts native libraries; other processes reuse what is already
        // in the directory.
        if (ZUtil.isInMainProcess(HostRuntimeArgs.mApplication)) {
            //主进程需要提取出所有的so文件来
            copyLibs(pluginInfo, nativeLib);
        }
        logger.d("prepare install plugin:" + (pluginInfo.packageName
                + "-version:" + pluginInfo.verName));
        logger.v("[" + pluginInfo.packageName + "]Preparing the bundle installation environment spent time: " + (SystemClock.elapsedRealtime() - startTime));
    }

    private static void copyLibs(PluginInfo pluginInfo, File libTargetFile) {
        File libSourceFile = new File(pluginInfo.archiveFilePath);
        // When the archive is missing, extraction is skipped silently and the directory keeps its
        // earlier contents.
        if (!libSourceFile.exists()) {
            //源文件不存在了不需要执行
            return;
        }
        BundleFileUtil.depressSoFiles(pluginInfo, libTargetFile);
    }


}
