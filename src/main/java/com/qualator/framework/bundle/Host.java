/*
 * Represents the host app itself as a singleton Plugin. Its PluginInfo is built from the host's
 * package name, version name and APK path with load priority 0, then filled in by
 * PluginInfoParser. Its local services are registered when the singleton is constructed.
 */
package com.qualator.framework.bundle;

import android.content.Context;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.install.HostRuntimeArgs;
import com.qualator.framework.service.LocalServiceManager;
import com.qualator.framework.util.FrameworkUtil;

@Export
public class Host extends Plugin {

    private static Host mInstance;

    private Host(PluginInfo pluginInfo) {
        super(pluginInfo);
        LocalServiceManager.registerService(mPluginInfo);
    }

    /**
     * Creation is synchronized, so the constructor's service registration runs at most once for
     * this class even with concurrent callers.
     */
    public synchronized static Host getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new Host(getHostInfo(context));
        }
        return mInstance;
    }

    /**
     * Uses the HostClassLoader singleton when one exists; otherwise it falls back to this Plugin's
     * own getClassLoader.
     */
    @Override
    public Class<?> loadClass(String className) throws ClassNotFoundException{
        HostClassLoader pluginClassLoader = HostClassLoader.getInstance();

        return pluginClassLoader == null ? getClassLoader().loadClass(className) : pluginClassLoader.loadClass(className);
    }

    private static PluginInfo getHostInfo(Context context){
        PluginInfo pluginInfo = new PluginInfo();
        pluginInfo.packageName = context.getPackageName();
        pluginInfo.verName = FrameworkUtil.getVersionName(context);
        pluginInfo.archiveFilePath = context.getApplicationInfo().sourceDir;
        pluginInfo.applicationInfo = context.getApplicationInfo();
        // Load priority 0 is set before parsing, which then completes the rest of the info from
        // the host APK.
        pluginInfo.loadPrior = 0;
        PluginInfoParser.parse(pluginInfo);
        return pluginInfo;
    }

    public void onCreate() {
        Host.getInstance(HostRuntimeArgs.mApplication).scheduleInitTask();
    }
}
