package com.jalnelix.login.processor;

/**
 * 切换登录 的回调
 */
public interface SwitchLoginProcessor {
    /**
     * Called after the session has been switched to another shop of the same user.
     */
    void switchLoginSuccessProcess();
}
