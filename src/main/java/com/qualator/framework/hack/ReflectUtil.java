package com.qualator.framework.hack;

import android.content.res.AssetManager;
import android.content.res.Resources;

import com.qualator.framework.install.HostRuntimeArgs;
import com.qualator.framework.monitor.MonitorHelper;
import com.qualator.framework.util.ZLogger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 框架用到的反射：类加载器的 parent、只在某个类加载器自身查找类、资源路径的 AssetManager。
 */
public final class ReflectUtil {
    private static final ZLogger logger = ZLogger.getDefaultLogger();
    private static Field sParentField;
    private static Method sFindClassMethod;
    private static Method sAddAssetPathMethod;

    private ReflectUtil() {
    }

    public static synchronized void init() {
        if (sParentField != null) {
            return;
        }
        try {
            sParentField = ClassLoader.class.getDeclaredField("parent");
            sParentField.setAccessible(true);
            sFindClassMethod = ClassLoader.class.getDeclaredMethod("findClass", String.class);
            sFindClassMethod.setAccessible(true);
            sAddAssetPathMethod = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
            sAddAssetPathMethod.setAccessible(true);
        } catch (Throwable e) {
            logger.e("init reflect util error", e);
            MonitorHelper.trackHookFail("init reflect util error:" + e.getMessage());
        }
    }

    public static void setParentClassLoader(ClassLoader classLoader, ClassLoader parent) {
        init();
        try {
            sParentField.set(classLoader, parent);
        } catch (Throwable e) {
            logger.e("set parent classloader error", e);
            MonitorHelper.trackHookFail("set parent classloader error:" + e.getMessage());
        }
    }

    /**
     * 只在 classLoader 自身（不经 parent）查找类，找不到时返回 null。
     */
    public static Class<?> findClass(ClassLoader classLoader, String className) {
        init();
        try {
            return (Class<?>) sFindClassMethod.invoke(classLoader, className);
        } catch (Throwable e) {
            return null;
        }
    }

    public static AssetManager createAssetManager() {
        try {
            return AssetManager.class.newInstance();
        } catch (Throwable e) {
            logger.e("create asset manager error", e);
            MonitorHelper.trackHookFail("create asset manager error:" + e.getMessage());
            return null;
        }
    }

    /**
     * 逐个加入资源路径，返回各路径的 cookie，0 表示没有加入。
     */
    public static int[] addAssetPaths(AssetManager assetManager, String[] paths) {
        if (assetManager == null || paths == null) {
            return null;
        }
        init();
        int[] cookies = new int[paths.length];
        for (int i = 0; i < paths.length; i++) {
            try {
                cookies[i] = (Integer) sAddAssetPathMethod.invoke(assetManager, paths[i]);
            } catch (Throwable e) {
                cookies[i] = 0;
            }
        }
        return cookies;
    }

    /**
     * 加入系统 WebView 的资源路径，使插件资源表里能找到 WebView 的资源。
     */
    public static void addChromeResourcesPath(AssetManager assetManager) {
        String[] paths = WebViewPathHelper.getChromeResourcesPath();
        if (paths != null && paths.length > 0) {
            addAssetPaths(assetManager, paths);
        }
    }

    public static Resources createResource(AssetManager assetManager) {
        Resources hostResources = HostRuntimeArgs.mHostResources != null
                ? HostRuntimeArgs.mHostResources : HostRuntimeArgs.mApplication.getResources();
        return new Resources(assetManager, hostResources.getDisplayMetrics(), hostResources.getConfiguration());
    }
}
