package com.fenvolin.qualator.buyer.push;

/**
 * 持久化键值存储接口
 *
 * @see NotificationGuideFrequencyManager
 */
public interface KeyValueStore {

    /**
     * 读取字符串值
     *
     * @param key 键
     * @return 值
     */
    String getString(String key);

    /**
     * 读取整数值
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 值
     */
    int getInt(String key, int defaultValue);

    /**
     * 读取长整数值
     *
     * @param key          键
     * @param defaultValue 默认值
     * @return 值
     */
    long getLong(String key, long defaultValue);

    /**
     * 写入字符串值
     *
     * @param key   键
     * @param value 值
     */
    void putString(String key, String value);

    /**
     * 写入整数值
     *
     * @param key   键
     * @param value 值
     */
    void putInt(String key, int value);

    /**
     * 写入长整数值
     *
     * @param key   键
     * @param value 值
     */
    void putLong(String key, long value);
}
