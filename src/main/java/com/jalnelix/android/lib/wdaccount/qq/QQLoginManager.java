/*
 * Runs QQ authorization through the Tencent SDK, then sends the access token to the account server
 * to log in or to bind a phone account. A single IUiListener receives the SDK result. When a
 * BindCallback is set it takes precedence: the token goes to bindPhoneWithAccessToken with the
 * stored force flag. Otherwise txListener is told of auth success and loginWithAccessToken runs.
 * Callers set a listener before login and forward activity results through handleActivityResult,
 * which passes them to that same listener.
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

import melrelor.qqlogin.QqLoginHelper;
import melrelor.qqlogin.QqLoginTracker;

/**
 * 薇TX登陆管理
 */
public class QQLoginManager {

    private IUiListener uiListener;
    private Tencent tencent;
    private TxListener txListener;

    /**
     * While non-null this switches the manager to bind mode; this class never clears it, only
     * setBindCallback(null, ...) does.
     */
    private BindCallback bindCallback;
    private boolean force;

    public QQLoginManager(Context context) {
        uiListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                QqLoginHelper.logger.d("onComplete");
                // The response goes to handleLoginData before the token is read from tencent
                // below.
                QqLoginHelper.handleLoginData(tencent, response);
                if (bindCallback != null) {
                    bindCallback.onTencentBindAuthSuccess();
                    // Auth success is reported before the bind request starts, so
                    // onTencentBindAuthSuccess is followed later by either onTencentBindSuccess or
                    // onTencentBindFail.
                    bindPhoneWithAccessToken(tencent.getAccessToken());
                } else if (txListener != null) {
                    txListener.onTxAuthSuccess(tencent.getAccessToken());
                    loginWithAccessToken(tencent.getAccessToken());
                }
            }

            @Override
            public void onError(UiError error) {
                QqLoginHelper.logger.e("onError:" + error.toString());
                // Errors and cancellation both report auth failure; with neither listener set the
                // result is dropped.
                if (bindCallback != null) {
                    bindCallback.onTencentBindAuthFail();
                } else if (txListener != null) {
                    txListener.onTxAuthFail();
                }
            }

            @Override
            public void onCancel() {
                QqLoginHelper.logger.e("onCancel");
                if (bindCallback != null) {
                    bindCallback.onTencentBindAuthFail();
                } else if (txListener != null) {
                    txListener.onTxAuthFail();
                }
            }
        };



        // TextUtils.isEmpty treats null and "" alike, so either one falls back to the app ID from
        // QqLoginHelper.
        String appId = ACCoreConfig.getInstance().getQQAppId();
        if (TextUtils.isEmpty(appId)) {
            QqLoginHelper.logger.d("appId is empty");
            appId = QqLoginHelper.getAppId(context);
        }
        // tencent is created once per manager; isQqInstalled still treats a null instance as not
        // installed.
        tencent = Tencent.createInstance(appId, context);
    }

    public void setTxListener(TxListener txListener) {
        this.txListener = txListener;
    }

    public void setBindCallback(BindCallback bindCallback,boolean force) {
        this.bindCallback = bindCallback;
        // force is read only when the bind request is built, so a change made before authorization
        // completes still applies.
        this.force = force;
    }

    public void login(Activity activity) {
        QqLoginHelper.login(tencent, activity, uiListener);
    }

    public boolean isQqInstalled(Context context) {
        if (tencent != null) {
            return tencent.isQQInstalled(context);
        }
        return false;
    }

    /**
     * Public so a token obtained elsewhere can log in directly; results reach only txListener, if
     * set.
     */
    public void loginWithAccessToken(String accessToken) {
        ACTxLoginRequest request = new ACTxLoginRequest();
        request.accessToken = accessToken;
        ACThorClient.INSTANCE.execute(request, new ACINetworkRawCallback() {
            @Override
            public void onSuccess(String result) {
                // Only the login path records tracking and monitor events; the bind path reports
                // none.
                QqLoginTracker.trackLoginEvent("login", "loginSuccess","","qq",null);
                ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"QQLOGIN", "QQLoginSuccess"});
                if (txListener != null) {
                    txListener.onTxLoginSuccess(result);
                }
            }

            @Override
            public void onError(ACException e) {
                QqLoginTracker.trackLoginEvent("login", "loginFailed",String.valueOf(e.getDescription()),"qq",e);
                // The base callback's error handling runs before the listener is notified.
                super.onError(e);
                if (txListener != null) {
                    txListener.onTxLoginFail(e);
                }
            }
        });
    }

    public void bindPhoneWithAccessToken(String accessToken) {
        ACPhoneBindTxRequest request = new ACPhoneBindTxRequest();
        request.accessToken = accessToken;
        request.force  = force;
        ACThorClient.INSTANCE.execute(request, new ACINetworkRawCallback() {
            @Override
            public void onSuccess(String result) {
                if (bindCallback != null) {
                    bindCallback.onTencentBindSuccess(result);
                }
            }

            @Override
            public void onError(ACException e) {
                super.onError(e);
                if (bindCallback != null) {
                    bindCallback.onTencentBindFail(e);
                }
            }
        });
    }

    /**
     * Activity results must pass through here for the SDK to call uiListener after login.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        QqLoginHelper.handleActivityResult(requestCode, resultCode, data, uiListener);
    }
}
