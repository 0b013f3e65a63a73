/*
 * Wraps the host context for one bundle. The layout inflater, system services, resources and theme
 * are routed through a ContextHookPresenter bound to the bundle's package name, while
 * getPackageName always reports the host's name. Assets come from AssetManagerCache by package
 * name, using a path list of the bundle archive, its resource-bearing dependencies and then the
 * host APK. Resource and asset calls fall back to the base context while the bundle reports not
 * installed.
 */
package com.qualator.framework.bundle;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.install.HostRuntimeArgs;
import com.qualator.framework.monitor.MonitorHelper;
import com.qualator.framework.util.ZLogger;
import com.qualator.framework.util.ZUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Export
public final class BundleContext extends ContextThemeWrapper {
    private static final ZLogger logger = ZLogger.getDefaultLogger();
    private PluginInfo mPluginInfo;
    private ContextHookPresenter mPresenter;


    /**
     * 捆绑context 创建函数
     *
     * @param base       主机context对象
     * @param pluginInfo 插件信息
     */
    public BundleContext(Context base, PluginInfo pluginInfo) {
        // Theme resource 0 is passed because getTheme below takes its theme from the presenter.
        super(base, 0);
        mPluginInfo = pluginInfo;
        mPresenter = new ContextHookPresenter(this, mPluginInfo.packageName);

    }

    @Override
    public Object getSystemService(String name) {
        // The layout inflater is always freshly created by the presenter. Other services go
        // through the presenter along with the base service it may wrap or return.
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            return mPresenter.createLayoutInflaterService();
        }
        return mPresenter.getSystemService(name, super.getSystemService(name));
    }

    @Override
    public Resources getResources() {
        if (!isBundleInstalled()) {
            logger.e("[" + mPluginInfo.packageName + "]-The bundle is not installed, to return to the original resources");
            ZUtil.printMethodCallStack();
            return super.getResources();
        }
        return mPresenter.getResources(super.getResources());
    }

    @Override
    public AssetManager getAssets() {
        if (!isBundleInstalled()) {
            return super.getAssets();
        }
        // buildAssetPath runs on every call, since the arguments are evaluated before the cache is
        // consulted.
        return AssetManagerCache.getAssetManager(mPluginInfo.packageName, super.getAssets(), buildAssetPath(), mPresenter);
    }

    @Override
    public Context createPackageContext(String packageName, int flags) throws PackageManager.NameNotFoundException {
        // Only names containing that fixed substring are resolved by the base context; any other
        // package name gets this bundle context back.
        if (packageName.contains("com.tencent.tbs")) {
            return super.createPackageContext(packageName, flags);
        } else {
            return this;
        }
    }

    @Override
    public Resources.Theme getTheme() {
        // The theme is created from the base theme only when the presenter has none yet.
        Resources.Theme theme = mPresenter.getTheme();
        if (theme == null) {
            theme = mPresenter.createTheme(super.getTheme());
        }
        return theme;
    }

    @Override
    public String getPackageName() {
        //只能是host package name
        return HostRuntimeArgs.mApplication.getPackageName();
    }

    /**
     * @return java.lang.String[]
     * @throws
     * @Title: buildAssetPath
     * @Description: 构建资源路径
     */
    private String[] buildAssetPath() {
        List<String> paths = new ArrayList<String>();
        // When the recorded archive is gone, a static file path derived from soLibFileName is
        // tried instead.
        File file = new File(mPluginInfo.archiveFilePath);
        if (!file.exists()) {
            String fileName = BundleFileUtil.getStaticFilePath(HostRuntimeArgs.mApplication, mPluginInfo, mPluginInfo.soLibFileName);
            file = new File(fileName);
        }
        if (file.exists()) {
            paths.add(file.getPath());
        } else {
            MonitorHelper.trackOtherError("Bundle are not loaded-BundleContext");
            logger.e("bundle archiveFilePath not exit , packageName:" + mPluginInfo.packageName);
        }


        List<PluginInfo.DependentInfo> pluginInfos = mPluginInfo.dependentBundles;
        if (pluginInfos != null && pluginInfos.size() > 0) {
            BundleManager bundleManager = BundleManager.getInstance(HostRuntimeArgs.mApplication);
            for (int i = 0; i < pluginInfos.size(); i++) {
                PluginInfo.DependentInfo dependentInfo = pluginInfos.get(i);
                if (dependentInfo == null) {
                    logger.e("Resource dependent get bundle dependentInfo error");
                    continue;
                }
                Bundle bundle = bundleManager
                        .getBundle(dependentInfo.bundleName);
                if (bundle == null) {
                    logger.e("Resource dependent plug-ins are not loaded, packageName:" + pluginInfos.get(i).bundleName);
                    continue;
                }
                if (!bundle.mPluginInfo.hasResource) {
                    logger.d("[" + mPluginInfo.packageName + "]-There is no resource for dependent:" + bundle.mPluginInfo.packageName);
                    continue;
                }

                // Reading a dependency's archive path can block this thread, either to install a
                // lazy-load bundle fully or to wait for its class loader.
                if (bundle.mPluginInfo.isLazyLoad) {//启动阶段只安装了dex文件
                    bundleManager.installBundle(bundle);//全部安装
                } else {
                    //等待classloader创建完成
                    bundle.waitForClassloaderCreated();
                }

                if (TextUtils.isEmpty(bundle.mPluginInfo.archiveFilePath)) {
                    logger.e("Dependent plug-ins archive file path is null");
                    continue;
                }

                // Same fallback to the static file path as for the bundle's own archive.
                File resoureFile = new File(bundle.mPluginInfo.archiveFilePath);
                if (!resoureFile.exists()) {
                    String path = BundleFileUtil.getStaticFilePath(HostRuntimeArgs.mApplication, bundle.mPluginInfo, bundle.mPluginInfo.soLibFileName);
                    resoureFile = new File(path);
                }
                if (resoureFile.exists()) {
                    paths.add(resoureFile.getPath());
                    logger.d("[" + mPluginInfo.packageName + "]-add dependent asset path, path:" + bundle.mPluginInfo.archiveFilePath);
                } else {
                    MonitorHelper.trackOtherError("Dependent bundle are not loaded-BundleContext");
                    logger.e("[" + mPluginInfo.packageName + "]-Dependent plug-ins are not loaded, packageName:" + bundle.mPluginInfo.archiveFilePath);
                }

            }
        } else {
            logger.d("[" + mPluginInfo.packageName + "]-There is no dependent, bundle:" + mPluginInfo.packageName);
        }

        // The host APK always comes last, so the order is bundle archive, then dependencies, then
        // host.
        paths.add(HostRuntimeArgs.mApplication.getApplicationInfo().sourceDir);

        String[] ret = new String[paths.size()];
        paths.toArray(ret);
        return ret;
    }


    /**
     * A bundle the manager does not know counts as installed, so resources and assets go through
     * the presenter for it.
     */
    private boolean isBundleInstalled() {
        BundleManager bundleManager = BundleManager.getInstance(getBaseContext());
        Bundle bundle = bundleManager.getBundle(mPluginInfo.packageName);
        if (bundle == null) {
            return true;
        } else {
            return bundle.isInstalled();
        }
    }

}
