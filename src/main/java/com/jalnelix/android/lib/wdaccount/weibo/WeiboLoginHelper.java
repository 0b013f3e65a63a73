/*
 * Wraps the Weibo SDK to authorize a user, then uses the resulting OAuth token either to sign in
 * to the account service or to bind the Weibo account to the current phone account. The
 * constructor loads the native library and registers the app. authorize starts the SDK flow, and
 * the hosting Activity must forward its results through onActivityResult so the SDK can deliver
 * the token to authCallback. That callback takes the bind path whenever a bind listener is set and
 * the login path otherwise, sends the token to the server through the shared network client, and
 * reports the outcome to the matching listener.
 */
package com.jalnelix.android.lib.wdaccount.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.network.calback.ACINetworkRawCallback;
import com.jalnelix.android.lib.wdaccount.weibo.request.ACPhoneBindWeiboRequest;
import com.jalnelix.android.lib.wdaccount.weibo.request.ACWbLoginRequest;
import com.jalnelix.android.lib.weibo.WeiboConstants;

import framework.login.Tracker;
import framework.login.WeiboAuthHelper;

import java.util.List;

/**
 * 微博登录、绑定微博账号的辅助类
 */

public class WeiboLoginHelper {

    /**
     * Stays null when the constructor returned early because of a null activity or a failed native
     * library load, which makes authorize and onActivityResult do nothing.
     */
    private IWBAPI wbApi;
    private WeiboLoginListener loginListener;
    private WeiboBindListener bindListener;
    /**
     * Read only when the bind request is built, so the value set most recently before
     * authorization completes is the one sent as the request's force flag; it defaults to false.
     */
    private boolean forceBind;

    public WeiboLoginHelper(Activity activity) {
        if (activity == null) {
            return;
        }
        if (!loadSdk()) {
            return;
        }

        String appKey;
        // A non-empty configured Weibo app id wins; otherwise the key comes from WeiboConstants
        // for this application context.
        if (!TextUtils.isEmpty(ACCoreConfig.getInstance().getWeiboAppId())) {
            appKey = ACCoreConfig.getInstance().getWeiboAppId();
        } else {
            appKey = WeiboConstants.getAppKey(activity.getApplicationContext());
        }

        AuthInfo authInfo = new AuthInfo(activity.getApplicationContext(), appKey, WeiboConstants.getRedirectUrl(activity.getApplicationContext()), WeiboConstants.getScope(activity.getApplicationContext()));

        // The API is registered with the auth info here, before authorize can pass it to the login
        // flow.
        wbApi = WBAPIFactory.createWBAPI(activity);
        wbApi.registerApp(activity, authInfo);
    }

    /**
     * 设置登录回调
     */
    public void setLoginListener(WeiboLoginListener loginListener) {
        this.loginListener = loginListener;
    }

    /**
     * 设置绑定回调
     */
    public void setBindListener(WeiboBindListener bindListener, boolean forceBind) {
        // A non-null bind listener sends every later authorization result down the bind path, even
        // if a login listener is also set; passing null restores the login path.
        this.bindListener = bindListener;
        this.forceBind = forceBind;
    }

    /**
     * 加载微博SDK
     */
    private boolean loadSdk() {
        try {
            System.loadLibrary("weibosdkcore");
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
            return false;
        }
    }

    /**
     * 检查微博SDK是否安装
     *
     * @param context 上下文
     */
    public static boolean isSdkInstalled(Context context) {
        // 微博主端标识服务IDentity
        String sysBindSdkIDentity = "com.sina.weibo.action.sdkidentity";
        Intent intent = new Intent(sysBindSdkIDentity);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        List<ResolveInfo> list = null;
        if (context != null) {
            list = context.getPackageManager().queryIntentServices(intent, 0);
        }
        // True only when at least one installed service answers this action in the default
        // category; a null context yields false without querying.
        return list != null && (!list.isEmpty());
    }

    /**
     * 发起微博登录授权
     *
     * @param activity activity
     */
    public void authorize(Activity activity) {
        if (wbApi == null) {
            return;
        }
        WeiboAuthHelper.login(wbApi, activity, authCallback);
    }

    /**
     * 分发Result
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (wbApi == null) {
            return;
        }
        // Without this forwarding the SDK never passes the authorization result on, so none of the
        // authCallback methods would run.
        WeiboAuthHelper.handleActivityResult(wbApi, requestCode, resultCode, data);
    }

    private WbAuthListener authCallback = new WbAuthListener() {

        @Override
        public void onComplete(Oauth2AccessToken token) {
            WeiboAuthHelper.LOGGER.d("onComplete");
            // A null token is handled the same way as an SDK error or a cancel.
            if (token == null) {
                notifyAuthFail();
            } else {
                notifyAuthSuccess(token);
            }
        }

        @Override
        public void onError(UiError uiError) {
            WeiboAuthHelper.LOGGER.d("onWeiboException:" + uiError.errorMessage);
            notifyAuthFail();
        }

        @Override
        public void onCancel() {
            WeiboAuthHelper.LOGGER.d("onCancel");
            notifyAuthFail();
        }

        // A failure goes to the bind listener if present, else to the login listener; with neither
        // set it is dropped.
        private void notifyAuthFail() {
            if (bindListener != null) {
                bindListener.onWeiboBindAuthFail();
            } else if (loginListener != null) {
                loginListener.onWeiboAuthFail();
            }
        }

        private void notifyAuthSuccess(Oauth2AccessToken token) {
            if (bindListener != null) {
                bindListener.onWeiboBindAuthSuccess();
                bindWithToken(token);
            } else {
                if (loginListener != null) {
                    loginListener.onWeiboAuthSuccess();
                }
                // The server sign-in runs even when no login listener is set, in which case its
                // result only reaches tracking and monitoring.
                loginWithToken(token);
            }
        }
    };

    /**
     * 微博登录
     *
     * @param token token
     */
    private void loginWithToken(final Oauth2AccessToken token) {
        ACWbLoginRequest request = new ACWbLoginRequest();
        request.accessToken = token.getAccessToken();
        request.uid = token.getUid();

        ACThorClient.INSTANCE.execute(request, new ACINetworkRawCallback() {
            @Override
            public void onSuccess(String result) {
                // Success is tracked with an empty error description and reported to the monitor
                // before the listener is told.
                Tracker.trackLoginResult("login", "loginSuccess", "", "sina", null);
                ACMonitorManager.INSTANCE.getMonitor().report(new String[]{"WeiboLOGIN", "WeiboLoginSuccess"});

                if (loginListener != null) {
                    loginListener.onWeiboLoginSuccess(result);
                }
            }

            @Override
            public void onError(ACException e) {
                Tracker.trackLoginResult("login", "loginFailed", String.valueOf(e.getDescription()), "sina", e);
                // Base handling runs first; the failure callback then receives the Weibo uid and
                // access token, so the caller still holds the credentials.
                super.onError(e);
                if (loginListener != null) {
                    loginListener.onWeiboLoginFail(e, token.getUid(), token.getAccessToken());
                }
            }
        });
    }

    /**
     * 绑定微博账号
     *
     * @param token token
     */
    private void bindWithToken(final Oauth2AccessToken token) {
        ACPhoneBindWeiboRequest request = new ACPhoneBindWeiboRequest();
        request.accessToken = token.getAccessToken();
        request.weiboUid = token.getUid();
        request.force = forceBind;

        ACThorClient.INSTANCE.execute(request, new ACINetworkRawCallback() {
            @Override
            public void onSuccess(String result) {
                if (bindListener != null) {
                    bindListener.onWeiboBindSuccess(result);
                }
            }

            @Override
            public void onError(ACException e) {
                // Base handling runs before the bind listener hears of the failure, matching the
                // login path.
                super.onError(e);
                if (bindListener != null) {
                    bindListener.onWeiboBindFail(e);
                }
            }
        });
    }
}
