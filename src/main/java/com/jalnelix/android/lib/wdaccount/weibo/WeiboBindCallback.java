/*
 * Receives each stage of linking Weibo to an account: authorization success or failure, then the
 * bind request's server result or error.
 */
package com.jalnelix.android.lib.wdaccount.weibo;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;

public interface WeiboBindCallback {
    void onWeiboBindAuthSuccess(boolean force, Oauth2AccessToken oauth2AccessToken);

    void onWeiboBindAuthFail();

    void onWeiboBindSuccess(String result, Oauth2AccessToken token);

    void onWeiboBindFail(ACException e);
}
