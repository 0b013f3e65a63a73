package com.jalnelix.sdkmanager.api;

/**
 * 第三方SDK的初始化接口描述类
 */
public interface SDKInitializer {
    /**
     * SDKManager.checkInit calls this at most once per name, while holding its lock.
     */
    void init();
}
