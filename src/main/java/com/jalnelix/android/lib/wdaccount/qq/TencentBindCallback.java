/*
 * Receives the two stages of QQ binding from TencentLoginHelper: the authorization outcome, then
 * the server bind result.
 */
package com.jalnelix.android.lib.wdaccount.qq;

import com.jalnelix.android.lib.wdaccount.core.model.ACException;

public interface TencentBindCallback {
    void onTencentBindAuthSuccess();
    void onTencentBindAuthFail();
    void onTencentBindSuccess(String response);
    void onTencentBindFail(ACException e);
}
