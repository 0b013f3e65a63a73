/*
 * Events raised by account pages. Each success, cancellation or bridge call hands over an
 * ACMasterMsgCallback whose onTaskFinish returns control to the task's caller.
 */
package com.jalnelix.android.lib.wdaccount.export.callback;

import android.os.Bundle;

import com.qualator.framework.annotation.Export;

/**
 * 事件回调
 */
@Export
public interface ACPageEventCallback {
    void onLoginSuccess(ACMasterMsgCallback callback);

    void onRegisterSuccess(ACMasterMsgCallback callback);

    void onResetPwdSuccess(ACMasterMsgCallback callback);

    /**
     * 用户主动取消登录
     */
    void onUserCancelLogin(ACMasterMsgCallback callback);

    void onModifyPwdSuccess(ACMasterMsgCallback callback);

    void onWxBindSuccess(ACMasterMsgCallback callback);

    /**
     * The module and service name the bridge target, and the bundle carries its arguments.
     */
    void onJSBridgeHandling(ACMasterMsgCallback callback, String module, String service, Bundle bundle);
}
