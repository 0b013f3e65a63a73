/*
 * Runs QQ sign-in through the Tencent SDK, then either logs in or binds the account with the
 * resulting access token. authorize starts the SDK flow, and the host activity must forward
 * onActivityResult so the shared uiListener receives the outcome. A set bindListener takes
 * priority: it is told of the result and the token goes to the bind request; otherwise txListener
 * is told and the token goes to the login request. Server replies reach the same listener as raw
 * JSON or an ACException.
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

import framework.qqlogin.QqLoginHelper;
import framework.qqlogin.QqLoginTracker;

public class QqAuthHelper {
    private Tencent tencent;
    private ChooseViewModel txListener;
    /**
     * When non-null, every authorization outcome follows the bind path and txListener is ignored.
     */
    private BindListener bindListener;
    /**
     * Set together with bindListener and copied into each bind request.
     */
    private boolean forceBind;

    public QqAuthHelper(Context context) {
        String appId = ACCoreConfig.getInstance().getQQAppId();
        // An empty configured QQ app id falls back to the id QqLoginHelper reads from the context.
        if (TextUtils.isEmpty(appId)) {
            QqLoginHelper.LOGGER.d("appId is empty");
            appId = QqLoginHelper.getAppId(context);
        }
        tencent = Tencent.createInstance(appId, context);
    }

    public void setTxListener(ChooseViewModel listener) {
        txListener = listener;
    }

    public void setBindListener(BindListener listener, boolean force) {
        bindListener = listener;
        forceBind = force;
    }

    public void authorize(Activity activity) {
        QqLoginHelper.login(tencent, activity, uiListener);
    }

    public boolean isQqInstalled(Context context) {
        // Returns false instead of failing when no SDK instance exists.
        return tencent != null ? tencent.isQQInstalled(context) : false;
    }

    public void loginWithAccessToken(final String accessToken) {
        ACTxLoginRequest request = new ACTxLoginRequest();
        request.accessToken = accessToken;
        // Success records tracking and a monitor event before passing the raw JSON to txListener;
        // errors are tracked with their description and handed to the base handler before
        // txListener hears of them.
        ACThorClient.INSTANCE.execute(request, new ACINetworkRawCallback() {
            @Override
            public void onSuccess(String responseJsonStr) {
                QqLoginTracker.trackLoginResult("login", "loginSuccess", "", "qq", null);
                ACMonitorManager.INSTANCE.getMonitor().recordEvent(new String[]{"QQLOGIN", "QQLoginSuccess"});
                if (txListener != null) {
                    txListener.onTxLoginSuccess(responseJsonStr);
                }
            }

            @Override
            public void onError(ACException e) {
                QqLoginTracker.trackLoginResult("login", "loginFailed", String.valueOf(e.getDescription()), "qq", e);
                super.onError(e);
                if (txListener != null) {
                    txListener.onTxLoginFail(e);
                }
            }
        });
    }

    public void bindWithAccessToken(final String accessToken) {
        ACPhoneBindTxRequest request = new ACPhoneBindTxRequest();
        request.accessToken = accessToken;
        // forceBind is read at call time, so a later setBindListener changes the next bind
        // request.
        request.force = forceBind;
        ACThorClient.INSTANCE.execute(request, new ACINetworkRawCallback() {
            @Override
            public void onSuccess(String responseJsonStr) {
                if (bindListener != null) {
                    bindListener.onTencentBindSuccess(responseJsonStr);
                }
            }

            @Override
            public void onError(ACException e) {
                super.onError(e);
                if (bindListener != null) {
                    bindListener.onTencentBindFail(e);
                }
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        QqLoginHelper.handleActivityResult(requestCode, resultCode, data, uiListener);
    }


    /**
     * Each callback checks bindListener first, so setting it switches the whole flow from login to
     * bind.
     */
    private IUiListener uiListener = new IUiListener() {
        @Override
        public void onError(UiError arg0) {
            QqLoginHelper.LOGGER.e("onError:" + arg0.toString());
            if (bindListener != null) {
                bindListener.onTencentBindAuthFail();
            } else {
                if (txListener != null) {
                    txListener.onTxAuthFail();
                }
            }
        }

        @Override
        public void onComplete(Object arg0) {
            QqLoginHelper.LOGGER.d("onComplete");
            // Runs before getAccessToken below; the token for binding or login is read from
            // tencent afterwards.
            QqLoginHelper.processLoginData(tencent, arg0);
            if (bindListener != null) {
                bindListener.onTencentBindAuthSuccess();
                bindWithAccessToken(tencent.getAccessToken());
            } else {
                // With neither listener set, nothing happens beyond the processing above.
                if (txListener != null) {
                    txListener.onTxAuthSuccess(tencent.getAccessToken());
                    loginWithAccessToken(tencent.getAccessToken());
                }
            }
        }

        @Override
        public void onCancel() {
            // Cancelling is reported the same way as an error: an auth failure to whichever
            // listener is active.
            QqLoginHelper.LOGGER.e("onCancel");
            if (bindListener != null) {
                bindListener.onTencentBindAuthFail();
            } else {
                if (txListener != null) {
                    txListener.onTxAuthFail();
                }
            }
        }
    };
}
