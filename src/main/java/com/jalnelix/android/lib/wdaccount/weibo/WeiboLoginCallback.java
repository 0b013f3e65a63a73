package com.jalnelix.android.lib.wdaccount.weibo;

import com.jalnelix.android.lib.wdaccount.core.model.ACException;

/**
 * Listens to a Weibo login: authorisation, then the login request. A failed login reports the
 * Weibo uid and token so the page can offer to bind a phone.
 */
public interface WeiboLoginCallback {

    void onWeiboAuthSuccess();

    void onWeiboAuthFail();

    void onWeiboLoginSuccess(String result);

    void onWeiboLoginFail(ACException e, String uid, String loginToken);
}
