package com.jalnelix.android.lib.wdaccount.weibo;

import com.jalnelix.android.lib.wdaccount.core.model.ACException;

/**
 * Listens to binding Weibo to the signed-in account: authorisation, then the bind request.
 */
public interface WeiboBindListener {

    void onWeiboBindAuthSuccess();

    void onWeiboBindAuthFail();

    void onWeiboBindSuccess(String result);

    void onWeiboBindFail(ACException e);
}
