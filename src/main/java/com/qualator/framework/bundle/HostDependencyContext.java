/*
 * A deprecated context wrapper whose resources, assets, theme and layout inflater come from a
 * ContextPresenter named after the wrapped context's package. Its asset path list holds the
 * archive of each bundle named by getDependentBundle, which subclasses override, followed by the
 * host APK. A dependency is logged and skipped when it is not loaded, has no resources, has an
 * empty archive path, or its archive file does not exist.
 */
package com.qualator.framework.bundle;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.install.HostRuntimeArgs;
import com.qualator.framework.monitor.MonitorLog;
import com.qualator.framework.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 已废弃
 */
@Export
@Deprecated
public class HostDependencyContext extends ContextThemeWrapper {

    private static final Logger logger = Logger.getLogger();

    private ContextPresenter mPresenter;

    public HostDependencyContext(Context context) {
        super(context, 0);

        mPresenter = new ContextPresenter(this, context.getPackageName());
    }

    @Override
    public Object getSystemService(String serviceStr) {
        if (Context.LAYOUT_INFLATER_SERVICE.equals(serviceStr)) {
            return mPresenter.getLayoutInflater();
        }

        return mPresenter.wrapSystemService(serviceStr, super.getSystemService(serviceStr));
    }

    @Override
    public Resources getResources() {
        // Unlike HostAppContext, this always goes through the presenter and has no fallback when
        // no bundle is known.
        return mPresenter.getResources(super.getResources());
    }

    @Override
    public AssetManager getAssets() {
        return mPresenter.getAssets(super.getAssets(), buildAssetPath());
    }

    @Override
    public Resources.Theme getTheme() {
        return mPresenter.getCachedTheme() == null ? mPresenter.getTheme(super.getTheme()) : mPresenter.getCachedTheme();
    }

    /**
     * 资源依赖的其他bundle
     */
    protected List<String> getDependentBundle() {
        // The default null leaves only the host APK in the asset path.
        return null;
    }

    private String[] buildAssetPath() {
        List<String> finalPathList = new ArrayList<String>();

        List<String> dependentBundlePackageNames = getDependentBundle();
        if (dependentBundlePackageNames != null) {
            BundleManager bundleManager = BundleManager.getInstance(HostRuntimeArgs.mApplication);

            for (String packageName : dependentBundlePackageNames) {
                Bundle bundle = bundleManager.getBundle(packageName);
                if (bundle == null) {
                    logger.error("Resource dependent plug-ins are not loaded, packageName:" + packageName);
                    continue;
                }

                if (!bundle.mPluginInfo.hasResource) {
                    logger.debug("[" + packageName + "]-There is no resource for dependent:" + bundle.mPluginInfo.packageName);
                    continue;
                }

                // Called before the archive path below is checked, so the path is read only after
                // this step on the bundle.
                bundle.waitForClassloaderCreated();

                if (TextUtils.isEmpty(bundle.mPluginInfo.archiveFilePath)) {
                    logger.error("Dependent plug-ins archive file path is null");
                    continue;
                }

                // For example, dependencies [a, b] where only a's archive file exists give [a's
                // archive, host sourceDir].
                if (new File(bundle.mPluginInfo.archiveFilePath).exists()) {
                    finalPathList.add(bundle.mPluginInfo.archiveFilePath);
                    logger.debug("[" + packageName + "]-add dependent asset path, path:" + bundle.mPluginInfo.archiveFilePath);
                } else {
                    MonitorLog.info("Dependent bundle are not loaded-BundleContext");
                    logger.error("[" + packageName + "]-Dependent plug-ins are not loaded, packageName:" + bundle.mPluginInfo.archiveFilePath);
                }
            }
        }

        finalPathList.add(HostRuntimeArgs.mApplication.getApplicationInfo().sourceDir);  // 保证在最后加一个Host的assets路径

        String[] finalPaths = new String[finalPathList.size()];
        finalPathList.toArray(finalPaths);

        return finalPaths;
    }
}
