/*
 * Caches one BundleContext per plugin package name in a static concurrent map and creates it from
 * the given base context and plugin info on first request. Later calls with the same package name
 * get the cached instance, and their base context is not used.
 */
package com.qualator.framework.bundle;

import android.content.Context;

import com.qualator.framework.annotation.Export;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Export
public class BundleContextFactory {

    private static Map<String,BundleContext> bundleContextCache = new ConcurrentHashMap<String,BundleContext>();

    public static BundleContext createBundleContext(Context baseContext,PluginInfo pluginInfo){
        BundleContext context = bundleContextCache.get(pluginInfo.packageName);
        if (context == null) {
            context = new BundleContext(baseContext,pluginInfo);
            bundleContextCache.put(pluginInfo.packageName,context);
        }
        return context;
    }
}
