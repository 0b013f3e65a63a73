// Stand-in for the JiGuang one-click phone verification SDK: a sign-in service that is not rebuilt.
// Every call answers "not available", so the app's own phone and SMS login is used.
package cn.jiguang.verifysdk.api;

import android.content.Context;

public class JVerificationInterface {

    /** The answer of every verification call of this stand-in. */
    public static final int CODE_NOT_AVAILABLE = -1;
    public static final String MESSAGE_NOT_AVAILABLE = "one-click verification not available";

    private static JVerifyUIConfig uiConfig;

    public static void enableNetworkMonitoringOptimizer(boolean enable) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context, RequestCallback<String> callback) {
        if (callback != null) {
            callback.onResult(CODE_NOT_AVAILABLE, MESSAGE_NOT_AVAILABLE);
        }
    }

    public static void preLogin(Context context, int timeout, PreLoginListener listener) {
        if (listener != null) {
            listener.onResult(CODE_NOT_AVAILABLE, MESSAGE_NOT_AVAILABLE, null);
        }
    }

    public static boolean checkVerifyEnable(Context context) {
        return false;
    }

    public static void setCustomUIWithConfig(JVerifyUIConfig config) {
        uiConfig = config;
    }

    public static void loginAuth(Context context, LoginSettings settings, VerifyListener listener) {
        if (listener != null) {
            listener.onResult(CODE_NOT_AVAILABLE, MESSAGE_NOT_AVAILABLE, null, null);
        }
    }

    public static void loginAuth(Context context, VerifyListener listener) {
        loginAuth(context, null, listener);
    }

    public static void dismissLoginAuthActivity() {
    }
}
