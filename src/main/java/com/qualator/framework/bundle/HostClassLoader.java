package com.qualator.framework.bundle;

import com.qualator.framework.hack.ReflectUtil;

/**
 * 只在宿主自己的 dex 中找类的类加载器：分发类加载器插入后，应用类加载器的 loadClass 会转到插件，
 * 宿主按名加载自己的类时用它。分发类加载器没有安装时没有实例。
 */
public final class HostClassLoader extends ClassLoader {
    private static HostClassLoader sInstance;

    private HostClassLoader(ClassLoader parent) {
        super(parent);
    }

    public static synchronized HostClassLoader getInstance() {
        if (sInstance == null && DispatchClassLoader.getInstance() != null) {
            sInstance = new HostClassLoader(DispatchClassLoader.getSystemClassLoader());
        }
        return sInstance;
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        Class<?> clazz = ReflectUtil.findClass(DispatchClassLoader.getAppClassLoader(), name);
        if (clazz == null) {
            throw new ClassNotFoundException(name);
        }
        return clazz;
    }
}
