package com.jalnelix.android.lib.wdaccount.weibo;

/**
 * Listens to a Weibo login: authorisation, then the login request.
 */
public interface WeiboLoginListener extends WeiboLoginCallback {
}
