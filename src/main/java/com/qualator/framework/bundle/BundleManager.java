package com.qualator.framework.bundle;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.install.HostRuntimeArgs;
import com.qualator.framework.install.IDownloadCallback;
import com.qualator.framework.install.IDownloadDelegate;
import com.qualator.framework.install.UpgradeHelper;
import com.qualator.framework.monitor.MonitorHelper;
import com.qualator.framework.util.ZLogger;
import com.qualator.framework.util.ZUtil;

import java.io.File;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import framework.fileutil.BundleInfoReader;
import framework.fileutil.Md5Util;

/**
 * 插件管理：读取内置插件配置（assets/bundle/plugins.cfg）与已安装插件配置（安装目录下的 bundles.cfg），
 * 创建 {@link Bundle}，安装懒加载插件，下载并部署动态插件的新版本。
 * <pre>
 * 安装目录：  getDir("plugins")/&lt;packageName&gt;/&lt;version&gt;/
 *            bundle.apk  插件文件
 *            dex/        优化后的 dex
 *            lib/        解压出的 so
 * </pre>
 * 新版本在下载校验后写入已安装配置，下次启动时生效（当前进程已加载的旧版本不被替换）。
 */
@Export
public class BundleManager {

    private static final ZLogger logger = ZLogger.getDefaultLogger();
    private static final String STATIC_CONFIG = "bundle/plugins.cfg";
    private static final String INSTALLED_CONFIG = "bundles.cfg";
    private static final String BUNDLE_FILE = "bundle.apk";
    private static final String INSTALL_DIR = "plugins";
    private static final long WAIT_INTERVAL = 20;

    private static volatile BundleManager sInstance;

    private final Context mContext;
    private final Map<String, Bundle> mInstalledBundles = new ConcurrentHashMap<String, Bundle>();
    /** 已下载、下次启动生效的新版本 */
    private final Map<String, PluginInfo> mPendingPlugins = new ConcurrentHashMap<String, PluginInfo>();
    /** 不再等待其安装的插件：运行中新下载、等待按需安装的 */
    private final Map<String, Boolean> mNotAwaitedBundles = new ConcurrentHashMap<String, Boolean>();
    private final List<BundleLifecycleCallback> mCallbacks = new CopyOnWriteArrayList<BundleLifecycleCallback>();
    private final Object mInitLock = new Object();
    private final ExecutorService mUpgradeExecutor = Executors.newSingleThreadExecutor();
    private boolean mInitStarted;
    /** 执行 init 的线程：它在加载过程中回到这里时不等待自己 */
    private volatile Thread mInitThread;
    private volatile boolean mAllBundleLoaded;

    private BundleManager(Context context) {
        mContext = context;
    }

    public static BundleManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (BundleManager.class) {
                if (sInstance == null) {
                    Context appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
                    // 宿主不经过 Installer 启动时，框架的运行参数由这里补上
                    if (HostRuntimeArgs.mApplication == null && appContext instanceof Application) {
                        HostRuntimeArgs.mApplication = (Application) appContext;
                        HostRuntimeArgs.mBaseContext = appContext;
                        HostRuntimeArgs.mHostResources = appContext.getResources();
                    }
                    sInstance = new BundleManager(appContext);
                }
            }
        }
        return sInstance;
    }

    /**
     * 读取配置并加载全部插件，只执行一次。
     */
    public void init() {
        synchronized (mInitLock) {
            if (mInitStarted) {
                return;
            }
            mInitStarted = true;
        }
        mInitThread = Thread.currentThread();
        try {
            Map<String, PluginInfo> plugins = collectPlugins();
            for (BundleLifecycleCallback callback : mCallbacks) {
                callback.onCollectAllInstalledBundleInfo(plugins.values());
            }
            List<PluginInfo> ordered = new ArrayList<PluginInfo>(plugins.values());
            Collections.sort(ordered);
            for (PluginInfo info : ordered) {
                try {
                    Bundle bundle = new Bundle(info);
                    mInstalledBundles.put(info.packageName, bundle);
                    bundle.onCreate();
                    for (BundleLifecycleCallback callback : mCallbacks) {
                        callback.onBundleInstalled(bundle);
                    }
                } catch (Throwable e) {
                    logger.e("load bundle error:" + info, e);
                    MonitorHelper.trackBundleInstallFail("load bundle error:" + e.getMessage(), info);
                    for (BundleLifecycleCallback callback : mCallbacks) {
                        callback.onBundleInstallFail(info, String.valueOf(e.getMessage()));
                    }
                }
            }
        } catch (Throwable e) {
            logger.e("init bundles error", e);
            MonitorHelper.reportException("init bundles error", e);
        } finally {
            mAllBundleLoaded = true;
            mInitThread = null;
            synchronized (mInitLock) {
                mInitLock.notifyAll();
            }
        }
        for (BundleLifecycleCallback callback : mCallbacks) {
            callback.onAllBundleInstalled(new ArrayList<Bundle>(mInstalledBundles.values()));
        }
        updateInstalledPlugins();
    }

    /**
     * 内置插件与已安装插件合并：动态插件版本不低于内置版本且文件存在时取动态插件。
     */
    private Map<String, PluginInfo> collectPlugins() {
        Map<String, PluginInfo> result = new LinkedHashMap<String, PluginInfo>();
        Map<String, PluginInfo> staticPlugins = BundleFileUtil.readStaticPlugins(mContext, readStaticConfig());
        result.putAll(staticPlugins);

        Map<String, PluginInfo> installed = BundleFileUtil.readInstalledPlugins(mContext, getInstalledConfigFile(mContext));
        if (installed == null) {
            return result;
        }
        for (PluginInfo info : installed.values()) {
            PluginInfo staticInfo = staticPlugins.get(info.packageName);
            if (info.installStatus == PluginInfo.InstallStatus.RESET) {
                // 重置：丢弃该版本的优化产物，动态插件回退到内置版本
                BundleFileUtil.deleteDirectory(new File(getOptDir(info)), true);
                BundleFileUtil.deleteDirectory(new File(getNativeLibDir(info)), true);
                if (info.isDynamic) {
                    continue;
                }
                info.installStatus = PluginInfo.InstallStatus.NORMAL;
                info.status = PluginInfo.Status.NORMAL;
            }
            if (info.isDynamic) {
                if (TextUtils.isEmpty(info.archiveFilePath) || !new File(info.archiveFilePath).exists()) {
                    continue;
                }
                if (staticInfo != null && ZUtil.compareVersion(info.verName, staticInfo.verName) < 0) {
                    continue;
                }
                result.put(info.packageName, info);
            } else if (staticInfo != null && TextUtils.equals(staticInfo.verName, info.verName)
                    && info.installStatus == PluginInfo.InstallStatus.MOVE
                    && !TextUtils.isEmpty(info.archiveFilePath) && new File(info.archiveFilePath).exists()) {
                // 静态插件文件已移动到安装目录
                staticInfo.archiveFilePath = info.archiveFilePath;
                staticInfo.installStatus = info.installStatus;
            }
        }
        return result;
    }

    private String readStaticConfig() {
        try {
            InputStream in = mContext.getAssets().open(STATIC_CONFIG);
            return BundleFileUtil.readFromInputStream(in);
        } catch (Exception e) {
            logger.w("there is no static bundle config");
            return null;
        }
    }

    private void ensureInit() {
        boolean started;
        synchronized (mInitLock) {
            started = mInitStarted;
        }
        if (!started) {
            init();
        }
    }

    /**
     * 全部插件（内置与动态），包名为键。
     */
    public Map<String, Bundle> getInstalledBundle() {
        ensureInit();
        waitAllBundleLoaded();
        return mInstalledBundles;
    }

    /**
     * 已完成安装的插件。
     */
    public Map<String, Bundle> getAllLoadedBundles() {
        Map<String, Bundle> loaded = new HashMap<String, Bundle>();
        for (Map.Entry<String, Bundle> entry : mInstalledBundles.entrySet()) {
            if (entry.getValue().mPluginInfo.status == PluginInfo.RuntimeStatus.INSTALLED) {
                loaded.put(entry.getKey(), entry.getValue());
            }
        }
        return loaded;
    }

    public Bundle getBundle(String packageName) {
        return TextUtils.isEmpty(packageName) ? null : mInstalledBundles.get(packageName);
    }

    /**
     * 安装一个只解析过的（懒加载）插件。
     */
    public void installBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        synchronized (bundle) {
            if (bundle.mPluginInfo.status == PluginInfo.RuntimeStatus.INSTALLED) {
                return;
            }
            try {
                bundle.selfInstall();
                for (BundleLifecycleCallback callback : mCallbacks) {
                    callback.onBundleInstalled(bundle);
                }
            } catch (Throwable e) {
                logger.e("install bundle error:" + bundle, e);
                MonitorHelper.trackBundleInstallFail("install bundle error:" + e.getMessage(), bundle.mPluginInfo);
                for (BundleLifecycleCallback callback : mCallbacks) {
                    callback.onBundleInstallFail(bundle.mPluginInfo, String.valueOf(e.getMessage()));
                }
            }
        }
    }

    public boolean isAllBundleLoaded() {
        return mAllBundleLoaded;
    }

    public boolean isVolatileAllBundleLoaded() {
        return mAllBundleLoaded;
    }

    /**
     * 非懒加载的插件是否都已安装。
     */
    public boolean isNotLazyBundleInstalled() {
        if (!mAllBundleLoaded) {
            return false;
        }
        for (Bundle bundle : mInstalledBundles.values()) {
            if (!bundle.mPluginInfo.isLazyLoad && bundle.mPluginInfo.status != PluginInfo.RuntimeStatus.INSTALLED) {
                return false;
            }
        }
        return true;
    }

    public void waitAllBundleLoaded() {
        if (Thread.currentThread() == mInitThread) {
            return;
        }
        synchronized (mInitLock) {
            boolean interrupted = false;
            while (mInitStarted && !mAllBundleLoaded) {
                try {
                    mInitLock.wait(WAIT_INTERVAL);
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private boolean hasAwaitedNotLazyBundle() {
        for (Bundle bundle : mInstalledBundles.values()) {
            PluginInfo info = bundle.mPluginInfo;
            if (!info.isLazyLoad && info.status != PluginInfo.RuntimeStatus.INSTALLED
                    && !mNotAwaitedBundles.containsKey(info.packageName)) {
                return true;
            }
        }
        return false;
    }

    public void waitAllBundleInstalled() {
        if (Thread.currentThread() == mInitThread) {
            return;
        }
        ensureInit();
        waitAllBundleLoaded();
        while (!isNotLazyBundleInstalled() && hasAwaitedNotLazyBundle()) {
            try {
                Thread.sleep(WAIT_INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void checkAndClearInvalidBundleCache() {
        Map<String, Bundle> preloadBundles = new HashMap<String, Bundle>();
        Map<String, Bundle> dymBundles = new HashMap<String, Bundle>();
        for (Map.Entry<String, Bundle> entry : mInstalledBundles.entrySet()) {
            if (entry.getValue().mPluginInfo.isDynamic) {
                dymBundles.put(entry.getKey(), entry.getValue());
            } else {
                preloadBundles.put(entry.getKey(), entry.getValue());
            }
        }
        BundleFileUtil.checkAndClearInvalidBundleCache(preloadBundles, dymBundles);
    }

    /**
     * 把当前插件信息（含已下载待生效的新版本）写入已安装配置。
     */
    public synchronized void updateInstalledPlugins() {
        Map<String, PluginInfo> infos = new LinkedHashMap<String, PluginInfo>();
        for (Bundle bundle : mInstalledBundles.values()) {
            infos.put(bundle.mPluginInfo.packageName, bundle.mPluginInfo);
        }
        infos.putAll(mPendingPlugins);
        if (infos.isEmpty()) {
            return;
        }
        try {
            JSONArray array = new JSONArray();
            for (PluginInfo info : infos.values()) {
                array.put(info.toJson());
            }
            JSONObject root = new JSONObject();
            root.put("bundle", array);
            File configFile = getInstalledConfigFile(mContext);
            BundleFileUtil.updateInstalledPlugins(configFile, root.toString());
        } catch (Exception e) {
            logger.e("update installed plugins error", e);
            MonitorHelper.reportException("update installed plugins error", e);
        }
    }

    public void registerBundleLifecycleCallback(BundleLifecycleCallback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void unregisterBundleLifecycleCallback(BundleLifecycleCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * 升级动态插件：逐个交给下载代理下载到安装目录，校验后写入已安装配置。已是该版本的插件跳过。
     */
    public void upgradeBundles(final List<ServerBundleInfo> serverBundleInfos, final IDownloadDelegate delegate) {
        if (serverBundleInfos == null || serverBundleInfos.isEmpty() || delegate == null) {
            return;
        }
        mUpgradeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ensureInit();
                waitAllBundleLoaded();
                for (ServerBundleInfo serverBundleInfo : serverBundleInfos) {
                    upgradeBundle(serverBundleInfo, delegate);
                }
            }
        });
    }

    private void upgradeBundle(final ServerBundleInfo serverInfo, IDownloadDelegate delegate) {
        if (serverInfo == null || TextUtils.isEmpty(serverInfo.packageName) || TextUtils.isEmpty(serverInfo.verName)) {
            logger.e("invalid server bundle info:" + serverInfo);
            return;
        }
        if (isCurrentVersion(serverInfo)) {
            logger.d("bundle is up to date:" + serverInfo);
            return;
        }
        final PluginInfo target = new PluginInfo();
        target.packageName = serverInfo.packageName;
        target.verName = serverInfo.verName;
        target.md5 = serverInfo.md5;
        target.isDynamic = true;
        final File saveFile = new File(getBundleFilePath(target));
        File parent = saveFile.getParentFile();
        final boolean newDir = parent != null && !parent.exists();
        if (newDir) {
            parent.mkdirs();
        }
        try {
            delegate.downloadFile(serverInfo.packageName, serverInfo.extras == null ? new android.os.Bundle() : serverInfo.extras,
                    saveFile, new IDownloadCallback() {
                        @Override
                        public void onDownloadSuccess(File file) {
                            onBundleDownloaded(serverInfo, target, file);
                        }

                        @Override
                        public void onDownloadFail(String reason) {
                            if (newDir) {
                                BundleFileUtil.deleteDirectory(saveFile.getParentFile(), true);
                            }
                            notifyInstallFail(target, "download fail:" + reason);
                        }
                    });
        } catch (Throwable e) {
            notifyInstallFail(target, "download error:" + e.getMessage());
        }
    }

    private boolean isCurrentVersion(ServerBundleInfo serverInfo) {
        PluginInfo pending = mPendingPlugins.get(serverInfo.packageName);
        if (pending != null && TextUtils.equals(pending.verName, serverInfo.verName)) {
            return true;
        }
        Bundle bundle = mInstalledBundles.get(serverInfo.packageName);
        if (bundle == null || !TextUtils.equals(bundle.mPluginInfo.verName, serverInfo.verName)) {
            return false;
        }
        return TextUtils.isEmpty(serverInfo.md5) || TextUtils.isEmpty(bundle.mPluginInfo.md5)
                || serverInfo.md5.equalsIgnoreCase(bundle.mPluginInfo.md5);
    }

    private void onBundleDownloaded(ServerBundleInfo serverInfo, PluginInfo target, File file) {
        File saveFile = new File(target.archiveFilePath == null ? getBundleFilePath(target) : target.archiveFilePath);
        if (file == null || !file.exists()) {
            notifyInstallFail(target, "downloaded file is missing");
            return;
        }
        if (!file.getAbsolutePath().equals(saveFile.getAbsolutePath()) && !BundleFileUtil.copyFile(file, saveFile)) {
            notifyInstallFail(target, "copy bundle file error");
            return;
        }
        if (!TextUtils.isEmpty(serverInfo.md5) && !serverInfo.md5.equalsIgnoreCase(Md5Util.getFileMd5(saveFile))) {
            BundleFileUtil.deleteDirectory(saveFile.getParentFile(), true);
            notifyInstallFail(target, "md5 mismatch");
            return;
        }
        PluginInfo parsed = PluginInfo.parse(BundleInfoReader.readBundleInfo(saveFile));
        if (parsed == null || !TextUtils.equals(parsed.packageName, serverInfo.packageName)) {
            BundleFileUtil.deleteDirectory(saveFile.getParentFile(), true);
            MonitorHelper.trackParsePackageFail(target);
            notifyInstallFail(target, "bundle info is missing or names another package");
            return;
        }
        parsed.verName = serverInfo.verName;
        parsed.isDynamic = true;
        parsed.archiveFilePath = saveFile.getAbsolutePath();
        parsed.md5 = TextUtils.isEmpty(serverInfo.md5) ? Md5Util.getFileMd5(saveFile) : serverInfo.md5;
        parsed.status = PluginInfo.Status.NORMAL;
        parsed.installStatus = PluginInfo.InstallStatus.NORMAL;

        Bundle current = mInstalledBundles.get(parsed.packageName);
        if (current == null) {
            // 新插件：解析后等待按需安装
            Bundle bundle = new Bundle(parsed, false, false, false);
            mNotAwaitedBundles.put(parsed.packageName, Boolean.TRUE);
            mInstalledBundles.put(parsed.packageName, bundle);
            for (BundleLifecycleCallback callback : mCallbacks) {
                callback.onBundleInstalled(bundle);
            }
        } else {
            // 已加载的旧版本在本进程内保留，新版本下次启动生效
            mPendingPlugins.put(parsed.packageName, parsed);
            UpgradeHelper.mShouldDeploy = true;
            Bundle pending = new Bundle(parsed, false, false, false);
            for (BundleLifecycleCallback callback : mCallbacks) {
                callback.onBundleInstalled(pending);
            }
        }
        updateInstalledPlugins();
        logger.d("bundle upgraded:" + parsed);
    }

    private void notifyInstallFail(PluginInfo info, String reason) {
        logger.e("upgrade bundle fail:" + info + ", " + reason);
        MonitorHelper.trackBundleInstallFail(reason, info);
        for (BundleLifecycleCallback callback : mCallbacks) {
            callback.onBundleInstallFail(info, reason);
        }
    }

    /**
     * 已下载待生效的新版本，没有时为 null。
     */
    public PluginInfo getPendingPlugin(String packageName) {
        return mPendingPlugins.get(packageName);
    }

    private static File getInstalledConfigFile(Context context) {
        return new File(getInstallDir(context), INSTALLED_CONFIG);
    }

    public static String getInstallDir(Context context) {
        return context.getDir(INSTALL_DIR, Context.MODE_PRIVATE).getAbsolutePath();
    }

    public static String getInstallDir(Context context, PluginInfo pluginInfo) {
        String version = ZUtil.getVersionName(pluginInfo.verName);
        return getInstallDir(context) + File.separator + pluginInfo.packageName
                + File.separator + (TextUtils.isEmpty(version) ? "0" : version);
    }

    public static String getBundleFilePath(PluginInfo pluginInfo) {
        return getInstallDir(HostRuntimeArgs.mApplication, pluginInfo) + File.separator + BUNDLE_FILE;
    }

    public static String getOptDir(PluginInfo pluginInfo) {
        return getInstallDir(HostRuntimeArgs.mApplication, pluginInfo) + File.separator + "dex";
    }

    public static String getNativeLibDir(PluginInfo pluginInfo) {
        return getInstallDir(HostRuntimeArgs.mApplication, pluginInfo) + File.separator + "lib";
    }

    /**
     * 插件生命周期回调
     */
    @Export
    public interface BundleLifecycleCallback {
        void onCollectAllInstalledBundleInfo(Collection<PluginInfo> infos);

        void onBundleInstalled(Bundle bundle);

        void onBundleUnInstalled(Bundle bundle);

        void onAllBundleInstalled(Collection<Bundle> currentBundles);

        void onBundleInstallFail(PluginInfo info, String reason);
    }

    /**
     * 服务端下发的插件版本
     */
    @Export
    public static class ServerBundleInfo implements Serializable {
        public String packageName;
        public String verName;
        public String md5;
        /** 交给下载代理的参数 */
        public transient android.os.Bundle extras;

        @Override
        public String toString() {
            return "ServerBundleInfo{" + packageName + "-" + verName + ", md5=" + md5 + "}";
        }
    }
}
