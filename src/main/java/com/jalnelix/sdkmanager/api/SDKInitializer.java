package com.jalnelix.sdkmanager.api;

/**
 * 第三方SDK的初始化接口描述类
 */
public interface SDKInitializer {
    /**
     * SDKManager.checkInit calls this while holding its lock, once per name unless it throws; a
     * throw lets a later checkInit retry.
     */
    void init();
}
