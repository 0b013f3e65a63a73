package com.qualator.framework.service;

import android.content.Context;
import android.text.TextUtils;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.bundle.Host;
import com.qualator.framework.bundle.Plugin;
import com.qualator.framework.bundle.PluginInfo;
import com.qualator.framework.install.Installer;
import com.qualator.framework.monitor.MonitorHelper;
import com.qualator.framework.util.ZLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地服务登记：插件（或宿主）的配置里声明的服务名与实现类，按需由该插件的类加载器创建，每个服务一个实例。
 */
@Export
public final class LocalServiceManager {
    private static final ZLogger logger = ZLogger.getDefaultLogger();
    /** 服务名 -> 声明它的插件包名 */
    private static final Map<String, String> SERVICE_OWNERS = new HashMap<String, String>();
    /** 服务名 -> 实现类名 */
    private static final Map<String, String> SERVICE_CLASSES = new HashMap<String, String>();
    private static final Map<String, ILocalService> SERVICES = new HashMap<String, ILocalService>();

    private LocalServiceManager() {
    }

    public static synchronized void registerService(PluginInfo pluginInfo) {
        if (pluginInfo == null || pluginInfo.localServices == null) {
            return;
        }
        for (PluginInfo.LocalServiceInfo serviceInfo : pluginInfo.localServices) {
            if (TextUtils.isEmpty(serviceInfo.name) || TextUtils.isEmpty(serviceInfo.className)) {
                continue;
            }
            SERVICE_OWNERS.put(serviceInfo.name, pluginInfo.packageName);
            SERVICE_CLASSES.put(serviceInfo.name, serviceInfo.className);
            SERVICES.remove(serviceInfo.name);
        }
    }

    public static synchronized void unregisterService(String packageName) {
        String[] names = SERVICE_OWNERS.keySet().toArray(new String[0]);
        for (String name : names) {
            if (TextUtils.equals(SERVICE_OWNERS.get(name), packageName)) {
                SERVICE_OWNERS.remove(name);
                SERVICE_CLASSES.remove(name);
                SERVICES.remove(name);
            }
        }
    }

    /**
     * 没有登记该服务名，或实现类无法创建时返回 null。
     */
    public static synchronized ILocalService getService(Context context, String serviceName) {
        ILocalService service = SERVICES.get(serviceName);
        if (service != null) {
            return service;
        }
        String className = SERVICE_CLASSES.get(serviceName);
        if (className == null) {
            return null;
        }
        String owner = SERVICE_OWNERS.get(serviceName);
        try {
            Plugin plugin = TextUtils.equals(owner, context.getPackageName())
                    ? Host.getInstance(context) : Installer.getInstance().getPlugin(owner);
            Class<?> clazz = plugin == null ? context.getClassLoader().loadClass(className) : plugin.loadClass(className);
            service = (ILocalService) clazz.newInstance();
            SERVICES.put(serviceName, service);
        } catch (Throwable e) {
            logger.e("create local service error, service:" + serviceName + ", class:" + className, e);
            MonitorHelper.reportException("create local service error:" + serviceName, e);
        }
        return service;
    }
}
