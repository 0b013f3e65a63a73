/*
 * Hook receiving the whole LoginResponse so implementers can use its tokens, user and cookies.
 */
package com.jalnelix.login.processor;

import com.jalnelix.login.model.response.LoginResponse;

/**
 * 登录成功 的回调
 */
public interface PostProcessor {
    void postSuccessProcess(LoginResponse loginResponse);
}
