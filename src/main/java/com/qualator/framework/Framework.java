/*
 * Gives plugins and the host static access to the host Application, its context and named local
 * services. A service lookup first asks the Application's getSystemService, then
 * LocalServiceManager. Any non-null result is cached in a process-wide map, so later calls skip
 * both lookups. A per-name lock object is created under one global lock. This lets lookups for
 * different names run in parallel, while two threads asking for the same name resolve it only
 * once.
 */
package com.qualator.framework;

import android.app.Application;
import android.content.Context;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.install.HostRuntimeArgs;
import com.qualator.framework.service.ILocalService;
import com.qualator.framework.service.LocalServiceManager;
import com.qualator.framework.util.ZLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Framework是框架层暴露给插件或宿主使用的类
 */
@Export
public class Framework {
    private final static ZLogger logger = ZLogger.getDefaultLogger();
    private static final Map<String, ILocalService> SERVICE_MAP = Collections.synchronizedMap(new HashMap<String, ILocalService>());
    /**
     * Plain HashMap, so every access is made while holding LOCK; the shown code only adds entries,
     * giving one lock object per service name ever requested.
     */
    private static final Map<String, Object> SERVICE_LOCK_MAP = new HashMap<String, Object>();
    private final static Object LOCK = new Object();

    private Framework() {
    }


    public static Application app() {
        return HostRuntimeArgs.mApplication;
    }

    public static Context appContext() {
        Context context = app().getApplicationContext();
        // Falls back to the Application itself when getApplicationContext returns null.
        return context == null ? app() : context;
    }

    public static ILocalService service(String serviceName) {
        return getService(serviceName);
    }

    private static ILocalService getService(String serviceName) {
        if (!SERVICE_MAP.containsKey(serviceName)) {
            Object serviceLock;
            synchronized (LOCK) {
                serviceLock = SERVICE_LOCK_MAP.get(serviceName);
                if (serviceLock == null) {
                    serviceLock = new Object();
                    SERVICE_LOCK_MAP.put(serviceName, serviceLock);
                }
            }

            // The map is checked again under the per-name lock, so a thread that waited here
            // reuses the service resolved by the thread before it.
            synchronized (serviceLock) {
                if (!SERVICE_MAP.containsKey(serviceName)) {
                    ILocalService service = (ILocalService) app().getSystemService(serviceName);
                    if (service == null) {
                        service = LocalServiceManager.getService(appContext(), serviceName);
                    }

                    // A failed lookup is not cached, so each later call for that name tries both
                    // sources again.
                    if (service == null) {
                        logger.e("can't find service, serviceName:" + serviceName);
                        return null;
                    }

                    SERVICE_MAP.put(serviceName, service);
                }
            }
        }
        return SERVICE_MAP.get(serviceName);
    }
}
