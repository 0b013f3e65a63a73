/*
 * Runtime parameter store backed by a ConcurrentHashMap, with typed put and get pairs plus two
 * fixed-key entries for a config bean and a log bean. Puts ignore a null name, and null values for
 * reference types. Gets fall back to a default when the name is null or absent. Each get casts the
 * stored Object, so a key must be read with the type it was written with.
 */
package com.cmic.gen.sdk;

import com.cmic.gen.sdk.config.UmcConfigBean;
import com.cmic.gen.sdk.log.LogBean2;
import com.cmic.gen.sdk.utils.SdkLog;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 运行时参数的缓存类
 */
public class SdkParamCache {

    /**
     * ConcurrentHashMap rejects null keys and values, which is why every put checks for null
     * first.
     */
    private ConcurrentHashMap<String, Object> cache;


    /**
     * size is only an initial capacity; the map still grows beyond it.
     */
    public SdkParamCache(int size) {
        cache = new ConcurrentHashMap<>(size);
    }


    public void putInt(String name, int value) {
        if (name != null) {
            cache.put(name, value);
        }
    }



    public int getIntOrDefault(String name, int defaultValue) {
        if (name != null && cache.containsKey(name)) {
            // A value written by putLong, for example 5L, is a Long and throws ClassCastException
            // here.
            return (int) cache.get(name);
        } else {
            return defaultValue;
        }
    }

    public int getInt(String name) {
        // A missing or null name reads as 0, which cannot be told apart from a stored 0.
        return getIntOrDefault(name, 0);
    }

    public void putLong(String name, long value) {
        if (name != null) {
            cache.put(name, value);
        }
    }

    public long getLongOrDefault(String name, long defaultValue) {
        if (name != null && cache.containsKey(name)) {
            // An int stored by putInt is an Integer, so reading it here throws instead of
            // widening.
            return (long) cache.get(name);
        } else {
            return defaultValue;
        }
    }



    public void putString(String name, String value) {
        // A null value is dropped, leaving any earlier value for that name in place.
        if (name != null && value != null) {
            cache.put(name, value);
        }
    }


    public String getStringOrDefault(String name, String defaultValue) {
        if (name != null && cache.containsKey(name)) {
            return (String) cache.get(name);
        } else {
            return defaultValue;
        }
    }


    public String getString(String name) {
        // Since the map never holds null, this never returns null; a missing name gives the empty
        // string.
        return getStringOrDefault(name, "");
    }


    public void putBoolean(String name, boolean value) {
        if (name != null) {
            cache.put(name, value);
        }
    }

    public boolean getBooleanOrDefault(String name, boolean defaultValue) {
        if (name != null && cache.containsKey(name)) {
            // A non-Boolean value stored under this name throws ClassCastException when unboxed.
            return (boolean) cache.get(name);
        } else {
            return defaultValue;
        }
    }



    public void putBytes(String name, byte [] values) {
        if (name != null && values != null)
        {
            cache.put(name, values);
        }
    }

    /**
     * Unlike the other getters there is no default: a null or absent name gives null, and the
     * stored array itself is returned.
     */
    public byte [] getBytes(String name) {
        byte[] result = null;
        if (name != null)
        {
            result = (byte[]) cache.get(name);
        }

        return result;
    }

    /**
     * 获取当前配置
     *
     * @return UmcConfigBean 实例，未设置时返回默认配置
     */
    public UmcConfigBean getCurrentConfig() {
        // Uses a fixed key in the same map, so a typed put under that name would overwrite it.
        UmcConfigBean currentConfig = (UmcConfigBean) cache.get("current_config");
        if (currentConfig != null) {
            return currentConfig;
        }
        SdkLog.log("UmcConfigBean为空", "请核查");
        // The fallback is a fresh default config that is not stored, so every later call logs and
        // rebuilds again.
        return new UmcConfigBean.UmcConfigBuilder().build();
    }



    // 设置当前配置
    public void setCurrentConfig(UmcConfigBean currentConfig) {
        // Null is ignored, so once set, the config cannot be cleared through this method.
        if (currentConfig != null)
        {
            cache.put("current_config", currentConfig);
        }

    }

    // 获取logBean，未设置时返回新实例
    public LogBean2 getLogBean(){
        LogBean2 logBean = (LogBean2) cache.get("logBean");
        if (logBean != null)
        {
            return logBean;
        }
        // The new instance is not cached, so changes to it are lost unless passed to setLogBean.
        return new LogBean2();
    }

    // 缓存logBean
    public void setLogBean(LogBean2 logBean) {
        if (logBean != null)
        {
            cache.put("logBean", logBean);
        }
    }

}
