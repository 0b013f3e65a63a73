/*
 * Base Application for a bundle: it holds the plugin info passed to setPluginInfo and builds the
 * bundle's context from it. The bundle lifecycle callbacks and the init-task hook are empty
 * defaults that subclasses override. getBundleContext depends on setPluginInfo having run first.
 */
package com.qualator.framework.bundle;

import android.app.Application;
import android.content.Context;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.init.IPluginInit;
import com.qualator.framework.init.InitTask;
import com.qualator.framework.install.HostRuntimeArgs;

import java.util.List;

/**
 * bundle的Application
 */
@Export
public class BundleApplication extends Application implements IBundleCallback,IPluginInit {

    private BundleContext mBundleContext;

    private PluginInfo mPluginInfo;

    /**
     * Must be called before getBundleContext, because the factory reads the package name from this
     * value.
     */
    public void setPluginInfo(PluginInfo pluginInfo) {
        mPluginInfo = pluginInfo;
    }

    /**
     * 获取该bundle的BundleContext
     */
    public Context getBundleContext() {
        // The host Application is the base context, not this Application. Calls for the same
        // package name return the factory's cached context.
        return BundleContextFactory.createBundleContext(HostRuntimeArgs.mApplication,mPluginInfo);
    }

    /**
     * 插件 Application 在 onCreate 之前、插件信息设置之后调用，子类在此做早于 onCreate 的初始化。
     */
    public void onCreateWhenInit() {
    }

    @Override
    public void onCreate(Bundle bundle) {}

    @Override
    public void onUpgrade(Bundle bundle) {

    }

    @Override
    public void onDestroy(Bundle bundle) {

    }

    /**
     * Returns null by default; subclasses override this to supply init tasks.
     */
    @Override
    public List<InitTask> getInitTaskList() {
        return null;
    }
}
