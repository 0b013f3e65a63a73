/*
 * A context wrapper that gives the host app resources, assets, a theme and a layout inflater
 * merged from installed bundles, leaving the merging to a ContextPresenter. As a BundleManager
 * lifecycle callback it tracks the installed bundle infos. onCollectAllInstalledBundleInfo sets
 * them directly, and onAllBundleInstalled replaces them and resets the presenter only when the set
 * of archive paths has changed. While that collection is null or empty, resources and assets come
 * from the wrapped context. Activity starts pass their intent through IntentHelper first.
 */
package com.qualator.framework.bundle;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.view.ContextThemeWrapper;

import com.qualator.framework.install.HostRuntimeArgs;
import com.qualator.framework.monitor.MonitorLog;
import com.qualator.framework.util.FrameworkUtil;
import com.qualator.framework.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class HostAppContext extends ContextThemeWrapper implements BundleManager.BundleLifecycleCallback {

    private static final Logger logger = Logger.getLogger();

    /**
     * Null or empty until a lifecycle callback supplies bundles; in that state getResources and
     * getAssets return the base context's objects.
     */
    private Collection<PluginInfo> mPluginInfos;
    /**
     * Named after this class's simple name; reset() on it is called whenever the bundle archive
     * paths change.
     */
    private ContextPresenter mPresenter = new ContextPresenter(this, this.getClass().getSimpleName());

    /**
     * Theme resource 0 gives no explicit theme; getTheme gets one through the presenter instead.
     */
    public HostAppContext(Context context) {
        super(context, 0);
    }

    @Override
    public void startActivity(Intent intent) {
        // IntentHelper may adjust the intent before it is handed to the wrapped context.
        if (IntentHelper.needProcess(this, intent)) {
            IntentHelper.process(this, intent);
        }
        super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, android.os.Bundle bundle) {
        if (IntentHelper.needProcess(this, intent)) {
            IntentHelper.process(this, intent);
        }
        super.startActivity(intent, bundle);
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
        // The error log and stack dump record a resources request made before any bundle was
        // known.
        if (!shouldReplaceHostAppResources()) {
            logger.error("The bundle is not installed, to return to the original resources");
            FrameworkUtil.dumpStack();

            return getSuperResources();
        }

        return mPresenter.getResources(getSuperResources());
    }

    @Override
    public AssetManager getAssets() {
        if (!shouldReplaceHostAppResources()) {
            return getSuperAssets();
        }

        // The asset path array is rebuilt on every call and passed to the presenter with the base
        // assets.
        return mPresenter.getAssets(getSuperAssets(), buildAssetPath());
    }

    private String[] buildAssetPath() {
        List<String> finalPathList = new ArrayList<String>();

        if (mPluginInfos != null && mPluginInfos.size() > 0) {
            for (PluginInfo pluginInfo : mPluginInfos) {
                // Bundles without resources add no path. For example, infos A (hasResource) and B
                // (not) give [A's archive, host sourceDir].
                if (!pluginInfo.hasResource) {
                    logger.debug("[HostAppContext]-There is no resource for dependent:" + pluginInfo.packageName);
                    continue;
                }
                finalPathList.add(pluginInfo.archiveFilePath);
            }
        } else {
            logger.error( "There is no installed bundle when create asset manager,it's impossible");
            MonitorLog.error("There is no installed bundle when create asset manager,it's impossible");
        }

        // The host entry is added even when no bundle is known, so the array always has at least
        // one path.
        finalPathList.add(HostRuntimeArgs.mApplication.getApplicationInfo().sourceDir);  // 保证在最后加一个Host的assets路径

        String[] finalPaths = new String[finalPathList.size()];

        finalPathList.toArray(finalPaths);

        return finalPaths;
    }

    @Override
    public Resources.Theme getTheme() {
        // A cached theme is used when present; only without one is the base theme handed to the
        // presenter.
        return mPresenter.getCachedTheme() == null ? mPresenter.getTheme(super.getTheme()) : mPresenter.getCachedTheme();
    }

    private boolean shouldReplaceHostAppResources() {
        return mPluginInfos != null && mPluginInfos.size() > 0;
    }

    @Override
    public void onBundleInstalled(Bundle bundle) {
        logger.debug("onBundleInstalled:" + bundle.toString());
    }

    @Override
    public void onBundleInstallFail(PluginInfo pluginInfo, String reason) {
        logger.debug("onBundleInstallFail:[" + pluginInfo.packageName + "]-" + reason);
    }

    @Override
    public void onBundleUnInstalled(Bundle bundle) {
        logger.debug("onBundleUnInstalled:" + bundle.toString());
    }

    @Override
    public void onAllBundleInstalled(Collection<Bundle> bundleInfos) {
        // A HashSet drops duplicate infos. A null or empty input yields an empty set, which leaves
        // resource replacement off if the paths changed.
        Collection<PluginInfo> newBundleInfos = new HashSet<PluginInfo>();

        if (bundleInfos != null && bundleInfos.size() > 0) {
            for (Bundle bundle : bundleInfos) {
                newBundleInfos.add(bundle.mPluginInfo);
            }
        }

        Set<String> oldPathSet = collectBundleArchivePath(mPluginInfos);
        Set<String> newPathSet = collectBundleArchivePath(newBundleInfos);

        // Compares archive paths, not info objects. For example, old {a.apk} and new {a.apk,
        // b.apk} differ, so the presenter is reset and the new infos are stored; identical paths
        // keep both the old infos and the presenter as they are.
        if (!oldPathSet.equals(newPathSet)) {
            mPresenter.reset();
            mPluginInfos = newBundleInfos;
            logger.error("Installed path to change, recreate resource，info:[" + Build.BRAND + "-" + Build.MODEL + "]");
            MonitorLog.info("Installed path to change, recreate resource, info:[" + Build.BRAND + "-" + Build.MODEL + "]");
        } else {
            logger.debug("Installed path does not change");
        }

        logger.debug("onAllBundleInstalled:" + String.valueOf(bundleInfos));
    }

    @Override
    public void onCollectAllInstalledBundleInfo(Collection<PluginInfo> pluginInfos) {
        // Replaces the infos without resetting the presenter, unlike onAllBundleInstalled.
        mPluginInfos = pluginInfos;
        logger.debug("onCollectAllInstalledBundleInfo:" + pluginInfos.toString());
    }

    /**
     * Null or empty input gives an empty set, so a null old collection compares equal to an empty
     * new one.
     */
    private Set<String> collectBundleArchivePath(Collection<PluginInfo> pluginInfos) {
        Set<String> set = new HashSet<>();

        if (pluginInfos != null && pluginInfos.size() > 0) {
            for (PluginInfo pluginInfo : pluginInfos) {
                set.add(pluginInfo.archiveFilePath);
            }
        }

        return set;
    }

    private Resources getSuperResources() {
        Resources resources = super.getResources();

        // When the base context has no Resources, they are loaded from the PackageManager for this
        // app's ApplicationInfo; a failed lookup is logged and null is returned.
        if (resources == null) {
            PackageManager mPackageManager = this.getPackageManager();
            ApplicationInfo mApplicationInfo = this.getApplicationInfo();

            try {
                resources = mPackageManager.getResourcesForApplication(mApplicationInfo);
            } catch (PackageManager.NameNotFoundException e) {
                logger.error("super.getResources NPE: PackageManager get Resources from Application Exception");
                MonitorLog.error("super.getResources NPE: PackageManager get Resources from Application Exception");
            }
        }

        return resources;
    }

    private AssetManager getSuperAssets() {
        AssetManager assetManager = null;

        try {
            assetManager = super.getAssets();
            if (assetManager != null) {
                return assetManager;
            }
        } catch (Exception e) {
            logger.error("super.getAssets NPE: super.getAssets() exception : " + e.getMessage());
            MonitorLog.error("super.getAssets NPE: super.getAssets() exception : " + e.getMessage());
        } finally {
            if (assetManager == null) {
                Resources resources = getSuperResources();

                return resources != null ? resources.getAssets() : null;
            }
        }

        Resources resources = getSuperResources();

        return resources != null ? resources.getAssets() : null;
    }
}
