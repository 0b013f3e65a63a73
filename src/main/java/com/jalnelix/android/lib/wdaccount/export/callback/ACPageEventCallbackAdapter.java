/*
 * Default handling of account page events. The five success events all funnel into postLogin,
 * which by default finishes the task at once. User cancellation does nothing, and JS bridge calls
 * handle only the logout service.
 */
package com.jalnelix.android.lib.wdaccount.export.callback;

import android.os.Bundle;
import android.text.TextUtils;

import com.jalnelix.android.lib.wdaccount.core.utils.ACToastUtils;
import com.jalnelix.android.lib.wdaccount.core.utils.AccountUtil;
import com.jalnelix.android.lib.wdaccount.export.ACHelper;
import com.qualator.framework.annotation.Export;

/**
 * 事件回调
 */
@Export
public abstract class ACPageEventCallbackAdapter implements ACPageEventCallback {

    /**
     * Shared by all five success events, so overriding it changes each of them together.
     */
    public void postLogin(ACMasterMsgCallback callback) {
        callback.onTaskFinish();
    }

    @Override
    public void onLoginSuccess(ACMasterMsgCallback callback) {
        postLogin(callback);
    }

    @Override
    public void onRegisterSuccess(ACMasterMsgCallback callback) {
        postLogin(callback);
    }

    @Override
    public void onResetPwdSuccess(ACMasterMsgCallback callback) {
        postLogin(callback);
    }

    /**
     * Does not call onTaskFinish, so the task is left open on cancel.
     */
    @Override
    public void onUserCancelLogin(ACMasterMsgCallback callback) {
    }

    @Override
    public void onModifyPwdSuccess(ACMasterMsgCallback callback) {
        postLogin(callback);
    }

    @Override
    public void onWxBindSuccess(ACMasterMsgCallback callback) {
        postLogin(callback);
    }

    @Override
    public void onJSBridgeHandling(ACMasterMsgCallback callback, String module, String service, Bundle bundle) {
        // Only the logout service is handled; any other module or service is ignored, and the
        // callback is never invoked here.
        if (module.equals("service") && service.equals("ACLogoutService")) {
            String scene = bundle.getString("type");
            String message = bundle.getString("message");
            //弹出提示
            if (!TextUtils.isEmpty(scene) && (scene.equals("1") || scene.equals("2"))) {
                // A type of "1" or "2" shows the bundle's message as a toast; any other or missing
                // type opens the login home page instead.
                if (null != AccountUtil.getAppContext2()) {
                    ACToastUtils.show(AccountUtil.getAppContext2(), message);
                }
            } else {//跳转登录页
                // Both branches do nothing when there is no app context.
                if (null != AccountUtil.getAppContext2()) {
                    ACHelper.getACRouter(AccountUtil.getAppContext2()).routeToLoginHome();
                }
            }
        }
    }

    /**
     * Extra empty hook that is not part of ACPageEventCallback.
     */
    public void onSwitchLoginSuccess() {

    }

}
