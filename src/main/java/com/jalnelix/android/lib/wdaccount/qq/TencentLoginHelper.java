/*
 * Drives QQ sign-in and QQ binding through the Tencent SDK. authorize starts the SDK login, and
 * the shared uiListener receives the outcome, which reaches it through onActivityResult
 * forwarding. After successful authorization, the SDK access token goes to the server as a bind
 * request when a bind callback is set, and as a login request otherwise. The matching callback
 * hears of each stage. Set the bind callback and force flag before authorize, because the listener
 * reads them only when the result arrives.
 */
package com.jalnelix.android.lib.wdaccount.qq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.network.calback.ACINetworkRawCallback;
import com.jalnelix.android.lib.wdaccount.qq.request.ACPhoneBindTxRequest;
import com.jalnelix.android.lib.wdaccount.qq.request.ACTxLoginRequest;

import framework.util.LoginTracker;
import framework.util.QQAuthUtil;

public class TencentLoginHelper {
    private Tencent tencent;
    private TxLoginCallback txCallback;
    private TencentBindCallback bindCallback;
    private boolean force;

    public TencentLoginHelper(Context context) {
        // The configured QQ app id wins; QQAuthUtil.getAppId is consulted only when that id is
        // null or empty.
        String appId = ACCoreConfig.getInstance().getQQAppId();
        if (TextUtils.isEmpty(appId)) {
            QQAuthUtil.logger.d("appId is empty");
            appId = QQAuthUtil.getAppId(context);
        }
        tencent = Tencent.createInstance(appId, context);
    }

    public void setTxCallback(TxLoginCallback callback) {
        txCallback = callback;
    }

    /**
     * Nothing here clears bindCallback, so once it is set, every later authorization on this
     * helper leads to binding instead of login.
     */
    public void setBindCallback(TencentBindCallback callback, boolean force) {
        bindCallback = callback;
        this.force = force;
    }

    public void authorize(Activity activity) {
        QQAuthUtil.login(tencent, activity, uiListener);
    }

    public boolean isQqInstalled(Context context){
        if(tencent != null){
            return tencent.isQQInstalled(context);
        }
        return false;
    }

    private IUiListener uiListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            QQAuthUtil.logger.d("onComplete");
            QQAuthUtil.handleLoginResponse(tencent, response);
            // Binding takes priority: when both callbacks are set, only the bind path runs.
            if(bindCallback != null){
                bindCallback.onTencentBindAuthSuccess();
                requestPhoneBind(tencent.getAccessToken());
            } else if(txCallback != null){
                txCallback.onTxAuthSuccess(tencent.getAccessToken());
                requestTxLogin(tencent.getAccessToken());
            }
        }

        @Override
        public void onError(UiError e) {
            QQAuthUtil.logger.e("onError:" + e.toString());
            if(bindCallback != null){
                bindCallback.onTencentBindAuthFail();
            } else if(txCallback != null){
                txCallback.onTxAuthFail();
            }
        }

        @Override
        public void onCancel() {
            QQAuthUtil.logger.e("onCancel");
            // Cancelling is reported exactly like an SDK error, through the auth-fail callback, so
            // callers cannot tell the two apart.
            if(bindCallback != null){
                bindCallback.onTencentBindAuthFail();
            } else if(txCallback != null){
                txCallback.onTxAuthFail();
            }
        }
    };

    public void requestTxLogin(String accessToken) {
        ACTxLoginRequest request = new ACTxLoginRequest();
        request.accessToken = accessToken;
        ACThorClient.INSTANCE.execute(request, new ACINetworkRawCallback() {
            @Override
            public void onSuccess(String result) {
                //数据埋点：QQ登陆成功
                LoginTracker.track("login", "loginSuccess", "", "qq", null);
                // Success is tracked and reported to the monitor before txCallback is told; only
                // the login path records these events.
                ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"QQLOGIN", "QQLoginSuccess"});
                if (txCallback != null) {
                    txCallback.onTxLoginSuccess(result);
                }
            }


            // The failure is tracked with the description passed through String.valueOf, so a null
            // description becomes the text "null". The base onError runs before txCallback is
            // told.
            @Override
            public void onError(ACException exception) {
                //数据埋点：QQ登陆失败
                LoginTracker.track("login", "loginFailed", String.valueOf(exception.getDescription()), "qq", exception);
                super.onError(exception);
                if (txCallback != null) {
                    txCallback.onTxLoginFail(exception);
                }
            }
        });
    }

    public void requestPhoneBind(String accessToken) {
        ACPhoneBindTxRequest request = new ACPhoneBindTxRequest();
        request.accessToken = accessToken;
        // force is read when the request is built, so the value from the latest setBindCallback
        // call applies.
        request.force = force;
        ACThorClient.INSTANCE.execute(request, new ACINetworkRawCallback() {
            @Override
            public void onSuccess(String result) {
                if (bindCallback != null) {
                    bindCallback.onTencentBindSuccess(result);
                }
            }

            @Override
            public void onError(ACException exception) {
                super.onError(exception);
                if (bindCallback != null) {
                    bindCallback.onTencentBindFail(exception);
                }
            }
        });
    }

    /**
     * Call this from the host activity's onActivityResult; it hands the result to QQAuthUtil
     * together with the same uiListener that authorize registered.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        QQAuthUtil.handleActivityResult(requestCode, resultCode, data, uiListener);
    }
}
