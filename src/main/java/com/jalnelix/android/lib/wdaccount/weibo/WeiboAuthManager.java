/*
 * Wraps the Weibo SDK to authorize a user, either to sign in or to link Weibo to an existing
 * account, then sends the token to the account server. The constructor registers the app with the
 * SDK. Callers then set a login or bind callback, call startLogin or startBind, and forward
 * onActivityResult so the SDK result can reach one of two auth listeners. Those listeners and the
 * two request helpers share the callback fields and forceBind. When a bind callback is set, it
 * takes precedence over the login callback in the login flow.
 */
package com.jalnelix.android.lib.wdaccount.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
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

import java.util.List;

import melrelor.weibologin.WeiboLoginHelper;
import melrelor.weibologin.WeiboLoginTracker;

public class WeiboAuthManager {

    /**
     * 微博 SDK 接口对象
     */
    private IWBAPI wbApi;

    private WeiboBindCallback bindCallback;
    private WeiboLoginCallback loginCallback;

    /**
     * Sent as the force flag of the bind request; it is set together with bindCallback.
     */
    private boolean forceBind;

    /**
     * Auth listener for startLogin. When a bind callback is set, a successful authorization is
     * treated as a bind: the bind callback gets force=false and a bind request is sent, and no
     * login request is made.
     */
    private WbAuthListener loginAuthListener = new WbAuthListener() {
        @Override
        public void onComplete(Oauth2AccessToken oauth2AccessToken) {
            WeiboLoginHelper.logger.d("onComplete");
            if (oauth2AccessToken == null) {
                handleFailure();
                return;
            }
            handleSuccess(oauth2AccessToken);
        }

        private void handleSuccess(Oauth2AccessToken oauth2AccessToken) {
            if (bindCallback != null) {
                bindCallback.onWeiboBindAuthSuccess(false, oauth2AccessToken);
                bindWithToken(oauth2AccessToken);
                return;
            }
            if (loginCallback != null) {
                // The login callback hears of the authorization before the login request goes out;
                // the request is sent even when no login callback is set.
                loginCallback.onWeiboAuthSuccess();
            }
            // 微博鉴权成功，调用微博登录服务
            loginWithToken(oauth2AccessToken);
        }

        // Failure, error and cancel all end here, and only one callback is told, with the bind
        // callback checked first.
        private void handleFailure() {
            if (bindCallback != null) {
                bindCallback.onWeiboBindAuthFail();
                return;
            }
            if (loginCallback != null) {
                loginCallback.onWeiboAuthFail();
            }
        }

        @Override
        public void onError(UiError error) {
            WeiboLoginHelper.logger.d("onWeiboException:" + error.errorMessage);
            handleFailure();
        }

        @Override
        public void onCancel() {
            WeiboLoginHelper.logger.d("onCancel");
            handleFailure();
        }
    };

    /**
     * Auth listener for startBind. It only passes the token to the bind callback with force=true
     * and sends no bind request itself; with no bind callback set, nothing is reported.
     */
    private WbAuthListener bindAuthListener = new WbAuthListener() {
        @Override
        public void onComplete(Oauth2AccessToken oauth2AccessToken) {
            WeiboLoginHelper.logger.d("onComplete");
            if (oauth2AccessToken == null) {
                handleFailure();
                return;
            }
            handleSuccess(oauth2AccessToken);
        }

        private void handleSuccess(Oauth2AccessToken oauth2AccessToken) {
            if (bindCallback != null) {
                bindCallback.onWeiboBindAuthSuccess(true, oauth2AccessToken);
            }
        }

        private void handleFailure() {
            if (bindCallback != null) {
                bindCallback.onWeiboBindAuthFail();
            }
        }

        @Override
        public void onError(UiError error) {
            WeiboLoginHelper.logger.d("onWeiboException:" + error.errorMessage);
            handleFailure();
        }

        @Override
        public void onCancel() {
            WeiboLoginHelper.logger.d("onCancel");
            handleFailure();
        }
    };

    public WeiboAuthManager(Activity activity) {
        if (activity == null) {
            return;
        }
        final Context context = activity.getApplicationContext();
        // A non-empty app id from ACCoreConfig is used; an empty one falls back to the key from
        // WeiboConstants.
        String appId = TextUtils.isEmpty(ACCoreConfig.getInstance().getWeiboAppId())
                ? WeiboConstants.getAppKey(context)
                : ACCoreConfig.getInstance().getWeiboAppId();
        AuthInfo authInfo = new AuthInfo(activity.getApplicationContext(),
                appId,
                WeiboConstants.getRedirectUrl(context),
                WeiboConstants.getScope(context)
        );
        // wbApi is created and registered only here, so both flows depend on this constructor
        // having received an activity.
        wbApi = WBAPIFactory.createWBAPI(activity);
        wbApi.registerApp(activity, authInfo);
    }

    public void setLoginCallback(WeiboLoginCallback callback) {
        this.loginCallback = callback;
    }

    /**
     * Setting a bind callback also changes what startLogin does, since the login listener checks
     * bindCallback first.
     */
    public void setBindCallback(WeiboBindCallback callback, boolean force) {
        bindCallback = callback;
        forceBind = force;
    }

    /**
     * Catches Throwable so that a failure to load the native library, such as
     * UnsatisfiedLinkError, becomes a false result instead of a crash.
     */
    private boolean loadSdkLibrary() {
        try {
            System.loadLibrary("weibosdkcore");
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Reports whether an installed app exposes a service for the SDK identity action; devices
     * below API 22 and a null context always give false.
     */
    public static boolean isWeiboSdkAvailable(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            return false;
        }
        Intent intent = new Intent("com.sina.weibo.action.sdkidentity");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if (context == null) {
            return false;
        }
        List<ResolveInfo> list = context.getPackageManager().queryIntentServices(intent, 0);
        return list != null && !list.isEmpty();
    }

    /**
     * 微博鉴权登录流程入口
     */
    public void startLogin(Activity activity) {
        if (wbApi == null) {
            return;
        }
        WeiboLoginHelper.login(wbApi, activity, loginAuthListener);
    }

    /**
     * 微博鉴权绑定流程入口
     */

    public void startBind(Activity activity) {
        if (wbApi == null) {
            return;
        }
        // Uses the SDK authorize path with bindAuthListener, so the outcome reaches only the bind
        // callback.
        WeiboLoginHelper.authorize(wbApi, activity, bindAuthListener);
    }

    /**
     * 供微博登录使用
     */
    public void onActivityResult(Activity activity, int requestCode,int resultCode, Intent data) {
        if (wbApi == null) {
            return;
        }
        // Passes the activity result, together with wbApi, to WeiboLoginHelper.
        WeiboLoginHelper.handleActivityResult(activity, wbApi, requestCode, resultCode, data);
    }

    /**
     * Sends the access token and uid to the login service; on success, the event is tracked and
     * reported to the monitor before the callback gets the raw response.
     */
    private void loginWithToken(final Oauth2AccessToken token) {
        ACWbLoginRequest request = new ACWbLoginRequest();
        request.accessToken = token.getAccessToken();
        request.uid = token.getUid();
        ACThorClient.INSTANCE.execute(request, new ACINetworkRawCallback() {
            @Override
            public void onSuccess(String result) {
                WeiboLoginTracker.trackLoginEvent("login", "loginSuccess",
                        "", "sina", null);
                ACMonitorManager.INSTANCE.getMonitor().report(
                        new String[]{"WeiboLOGIN", "WeiboLoginSuccess"});
                if (loginCallback != null) {
                    loginCallback.onWeiboLoginSuccess(result);
                }
            }

            @Override
            public void onError(ACException e) {
                WeiboLoginTracker.trackLoginEvent("login", "loginFailed",
                        String.valueOf(e.getDescription()), "sina", e);
                // The base error handler runs first, then the callback receives the error along
                // with the token's uid and access token.
                super.onError(e);
                if (loginCallback != null) {
                    loginCallback.onWeiboLoginFail(e, token.getUid(), token.getAccessToken());
                }
            }
        });
    }

    /**
     * Sends the access token, the Weibo uid and the forceBind value current when the request is
     * built; bindCallback is read again when the response arrives.
     */
    private void bindWithToken(final Oauth2AccessToken token) {
        ACPhoneBindWeiboRequest request = new ACPhoneBindWeiboRequest();
        request.accessToken = token.getAccessToken();
        request.weiboUid = token.getUid();
        request.force = forceBind;
        ACThorClient.INSTANCE.execute(request, new ACINetworkRawCallback() {
            @Override
            public void onSuccess(String result) {
                if (bindCallback != null) {
                    bindCallback.onWeiboBindSuccess(result, token);
                }
            }

            @Override
            public void onError(ACException e) {
                super.onError(e);
                if (bindCallback != null) {
                    bindCallback.onWeiboBindFail(e);
                }
            }
        });
    }

}
