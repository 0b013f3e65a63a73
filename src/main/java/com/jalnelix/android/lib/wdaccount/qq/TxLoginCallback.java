/*
 * Receives QQ login stages from TencentLoginHelper; onTxAuthSuccess gets the SDK access token, not
 * a server response.
 */
package com.jalnelix.android.lib.wdaccount.qq;

import com.jalnelix.android.lib.wdaccount.core.model.ACException;

public interface TxLoginCallback {
    void onTxAuthSuccess(String response);
    void onTxAuthFail();
    void onTxLoginSuccess(String result);
    void onTxLoginFail(ACException exception);
}
