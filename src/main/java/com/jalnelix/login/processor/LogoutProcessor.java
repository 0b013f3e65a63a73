/*
 * One no-argument hook, logoutSuccessProcess, that implementers supply to react after logout.
 */
package com.jalnelix.login.processor;

/**
 * 退出登录 的回调
 */
public interface LogoutProcessor {
    void logoutSuccessProcess();
}
