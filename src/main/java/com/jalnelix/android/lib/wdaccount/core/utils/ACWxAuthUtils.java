/*
 * Runs WeChat OAuth for two flows that share static state. startLogin or startBind sets the mode
 * and sends an auth request whose state is a fresh token kept in pendingState. The reply arrives
 * through handleIntent and onResp, or through onAuthCode, and counts only if its state matches. In
 * login mode the auth code goes to the weakly held WxAuthCallback2 listener; in bind mode it is
 * posted to the server with the force flag, and the outcome goes to the WxAuthCallback.
 */
package com.jalnelix.android.lib.wdaccount.core.utils;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;
import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.core.monitor.ACMonitorManager;
import com.jalnelix.android.lib.wdaccount.core.network.ACThorClient;
import com.jalnelix.android.lib.wdaccount.core.network.calback.ACINetworkRawCallback;
import com.jalnelix.android.lib.wdaccount.core.request.ACPhoneBindWxRequest;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;

/**
 * <pre>
 *     desc   : 微信认证工具类
 * </pre>
 */

public class ACWxAuthUtils {

    private static final int MODE_LOGIN = 1;
    private static final int MODE_BIND = 2;

    // 登录 1， 绑定 2
    private static int mode = MODE_LOGIN;
    // 为绑定手机号强制覆盖
    public static boolean force = false;

    public interface WxAuthCallback {
        void onLoginSuccess();

        void onLoginError(ACException exception);
    }

    public interface WxAuthCallback2 {
        void onWxAuthSuccess(String code);

        void onWxAuthFail(ACException exception);
    }

    public static void setListener(WxAuthCallback2 listener) {
        // Only a weak reference is kept, so a listener such as a screen can be collected;
        // callbacks then skip it.
        ACWxAuthUtils.listener = new WeakReference <>(listener);
    }

    public static void clearListener() {
        ACWxAuthUtils.listener = null;
    }

    private static WeakReference<WxAuthCallback2> listener;
    /**
     * Held strongly and never cleared in this class. For the not-installed error in bind mode
     * it takes precedence over listener.
     */
    private static WxAuthCallback callback;
    /**
     * Created lazily by whichever of initApi, handleIntent or isWxInstalled runs first, then
     * reused.
     */
    private static IWXAPI wxApi;
    /**
     * Holds the state of the latest request; each new request replaces it, so replies to earlier
     * requests no longer match.
     */
    private static String pendingState;

    public static void initApi() {
        // Unlike handleIntent and isWxInstalled, which log and return, a missing app id here
        // throws.
        if (TextUtils.isEmpty(ACCoreConfig.getInstance().getWxAppId())) {
            throw new IllegalArgumentException("wechat appid is not init");
        }
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(ACLogUtils.getContext(),
                    ACCoreConfig.getInstance().getWxAppId(), false);
        }
    }

    /**
     * 启动微信登录
     */
    public static void startLogin() {
        ACMonitorManager.INSTANCE.getMonitor().track("WXLOGIN", "login-WxLogin");
        // The mode is set before sending so the reply is routed to the login listener.
        mode = MODE_LOGIN;
        sendAuthRequest();
    }

    /**
     * 启动微信绑定
     *
     * @param callback 绑定回调
     */
    public static void startBind(WxAuthCallback callback) {
        ACWxAuthUtils.callback = callback;
        ACWxAuthUtils.mode = MODE_BIND;
        sendAuthRequest();
    }

    public static void handleIntent(Intent intent, Context context) {
        if (wxApi == null) {
            if (TextUtils.isEmpty(ACCoreConfig.getInstance().getWxAppId())) {
                ACMonitorManager.INSTANCE.getMonitor().trackError("ACWxUtils", "wechat appid is not init");
                return;
            }
            wxApi = WXAPIFactory.createWXAPI(context, ACCoreConfig.getInstance().getWxAppId(), false);
        }
        // The context must implement IWXAPIEventHandler, or the cast throws ClassCastException.
        wxApi.handleIntent(intent, (IWXAPIEventHandler) context);
    }

    public static void onResp(BaseResp baseResp) {
        // 校验state
        if (baseResp instanceof SendAuth.Resp && !TextUtils.isEmpty(pendingState)) {
            if (pendingState.equals(((SendAuth.Resp) baseResp).state)) {
                // With a matching state in login mode but no live listener, neither branch runs
                // and the method returns without notifying anyone.
                if (listener != null && listener.get() != null && mode == MODE_LOGIN) {
                    listener.get().onWxAuthSuccess(((SendAuth.Resp) baseResp).code);
                } else if (mode == MODE_BIND) {
                    bindPhoneWithCode(((SendAuth.Resp) baseResp).code);
                }
                return;
            }
        }
        // Reached for non-auth replies, an empty pendingState or a state mismatch, and reports a
        // generic failure to the listener.
        if (listener != null && listener.get() != null) {
            listener.get().onWxAuthFail(new ACException());
        }
    }

    public static void onAuthCode(String state, String code) {
        // 校验state
        if (!TextUtils.isEmpty(pendingState) && pendingState.equals(state)) {
            if (listener != null && listener.get() != null && mode == MODE_LOGIN) {
                listener.get().onWxAuthSuccess(code);
            } else if (mode == MODE_BIND) {
                bindPhoneWithCode(code);
            }
        }
    }

    /**
     * 用微信授权码绑定手机号
     *
     * @param wxCode 微信授权码
     */
    private static void bindPhoneWithCode(String wxCode) {
        ACPhoneBindWxRequest request = new ACPhoneBindWxRequest();
        request.code = wxCode;
        // force is read when the request is built, so it must be set before the reply arrives.
        request.force = force;
        ACThorClient.INSTANCE.execute(request, new ACINetworkRawCallback() {
            @Override
            public void onSuccess(String result) {
                // callback is read when the server responds, so a startBind made in between
                // receives this result.
                if (callback != null) {
                    callback.onLoginSuccess();
                }
            }

            @Override
            public void onError(ACException error) {
                if (callback != null) {
                    super.onError(error);
                    callback.onLoginError(error);
                }
            }
        });
    }

    /**
     * 发送微信请求
     */
    private static void sendAuthRequest() {
        // isWxInstalled also creates wxApi if needed and returns false when no app id is set,
        // which is reported here as not installed.
        if (!isWxInstalled()) {    // 微信没有安装
            ACException exception = new ACException();
            exception.setCode(-2000000);
            exception.setDescription("您的手机上未安装微信客户端");
            // In bind mode with a callback, the callback gets the error; otherwise the login
            // listener gets it, if still alive.
            if (mode == MODE_BIND && callback != null) {
                callback.onLoginError(exception);
            } else if (listener != null && listener.get() != null) {
                listener.get().onWxAuthFail(exception);
            }
            return;
        }

        // wxApi is non-null here because isWxInstalled returned true after creating it.
        wxApi.registerApp(ACCoreConfig.getInstance().getWxAppId());

        // generateState stores pendingState before the request is sent, so a quick reply can
        // already be matched.
        String state = generateState();

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = state;
        wxApi.sendReq(req);
    }

    /**
     * 判断微信是否安装
     *
     * @return true 安装 false 没安装
     */
    public static boolean isWxInstalled() {
        if (wxApi == null) {
            if (TextUtils.isEmpty(ACCoreConfig.getInstance().getWxAppId())) {
                ACMonitorManager.INSTANCE.getMonitor().trackError("ACWxUtils", "wechat appid is not init-isWxInstalled");
                return false;
            }
            wxApi = WXAPIFactory.createWXAPI(ACLogUtils.getContext(), ACCoreConfig.getInstance().getWxAppId(), false);
        }
        return wxApi.isWXAppInstalled();
    }

    private static String generateState() {
        String content = "wx_auth_" + new SecureRandom().nextInt();
        // SystemClock.currentThreadTimeMillis gives the calling thread's running time, not
        // wall-clock time; the secure random number mixed into the hash gives each state its
        // variety.
        long timestamp = SystemClock.currentThreadTimeMillis();
        content += timestamp;
        String md5 = StringUtils2.md5(content);
        // The format is "jalnelix", then the timestamp, then the last 6 hex characters of the MD5. A
        // timestamp of 1234 gives "jalnelix1234" followed by six hex digits.
        pendingState = "jalnelix" + timestamp + md5.substring(md5.length() - 6);
        return pendingState;
    }
}
