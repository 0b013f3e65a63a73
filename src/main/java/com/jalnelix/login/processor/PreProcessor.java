package com.jalnelix.login.processor;

/**
 * 登录前 的处理者，由 WdLogin 登记保存
 */
public interface PreProcessor {
}
