package com.jalnelix.android.lib.vdynamic.cache;

/**
 * 本地缓存
 */
public interface ModelLoader<D> {

    /**
     * 缓存数据到磁盘
     *
     * @param key 缓存键
     * @param data 数据内容
     */
    boolean saveCache(String key, D data);

    /**
     * 获取磁盘缓存
     *
     * @param key 缓存键
     */
    <D> D getObjCache(String key, Class<D> cls);

    /**
     * 清除所有缓存
     */
    void clear();

    /**
     * Removes one entry by key, unlike clear, which drops every entry.
     */
    boolean remove(String key);
}
