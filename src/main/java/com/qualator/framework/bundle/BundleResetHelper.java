/*
 * Marks installed bundles for reset or uninstall by setting the status on each bundle's PluginInfo
 * held by the BundleManager. If anything was marked, it calls updateInstalledPlugins once. Static
 * bundles become RESET, dynamic bundles become RESET or WILL_UNINSTALL, and resetAllBundles marks
 * every bundle WILL_UNINSTALL. Each method returns the infos it changed, or an empty list when
 * none match or the manager has no map.
 */
package com.qualator.framework.bundle;

import android.content.Context;

import com.qualator.framework.annotation.Export;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Export
public class BundleResetHelper {

    public static List<PluginInfo> resetAllStaticBundls(Context context) {
        List<PluginInfo> pluginInfoList = new ArrayList<PluginInfo>();

        BundleManager bundleManager = BundleManager.getInstance(context);
        Map<String, Bundle> bundleMap = bundleManager.getInstalledBundle();

        if (bundleMap != null) {
            for (Bundle bundle : bundleMap.values()) {
                if (!bundle.mPluginInfo.isDynamic) {
                    // The status is set on the same PluginInfo the manager holds, so the change is
                    // already visible to the manager before updateInstalledPlugins runs.
                    bundle.mPluginInfo.status = PluginInfo.Status.RESET;
                    pluginInfoList.add(bundle.mPluginInfo);
                }
            }
        }

        // Skipped when nothing was marked, for example when every installed bundle is dynamic.
        if (pluginInfoList.size() > 0) {
            bundleManager.updateInstalledPlugins();
        }

        return pluginInfoList;
    }

    public static List<PluginInfo> resetAllDynamicBundles(Context context){
        // The single-argument form resets and does not uninstall.
        return resetAllDynamicBundles(context,false);
    }

    public static List<PluginInfo> resetAllDynamicBundles(Context context, boolean isUninstall) {
        List<PluginInfo> pluginInfoList = new ArrayList<PluginInfo>();

        BundleManager bundleManager = BundleManager.getInstance(context);
        Map<String, Bundle> bundleMap = bundleManager.getInstalledBundle();

        if (bundleMap != null) {
            for (Bundle bundle : bundleMap.values()) {
                if (bundle.mPluginInfo.isDynamic) {
                    // With isUninstall true a dynamic bundle becomes WILL_UNINSTALL; with false it
                    // becomes RESET, the same status static bundles get.
                    bundle.mPluginInfo.status = isUninstall ? PluginInfo.Status.WILL_UNINSTALL : PluginInfo.Status.RESET;
                    pluginInfoList.add(bundle.mPluginInfo);
                }
            }
        }
        if (pluginInfoList.size() > 0) {
            bundleManager.updateInstalledPlugins();
        }
        return pluginInfoList;
    }

    public static List<PluginInfo> resetAllBundles(Context context){
        List<PluginInfo> pluginInfoList = new ArrayList<PluginInfo>();

        BundleManager bundleManager = BundleManager.getInstance(context);
        Map<String, Bundle> bundleMap = bundleManager.getInstalledBundle();

        if (bundleMap != null) {
            for (Bundle bundle : bundleMap.values()) {
                // There is no isDynamic filter here, so static and dynamic bundles alike are
                // marked WILL_UNINSTALL.
                bundle.mPluginInfo.status = PluginInfo.Status.WILL_UNINSTALL;
                pluginInfoList.add(bundle.mPluginInfo);
            }
        }

        if (pluginInfoList.size() > 0) {
            bundleManager.updateInstalledPlugins();
        }

        return pluginInfoList;
    }
}
