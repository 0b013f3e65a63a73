/*
 * Runs a login check before some work. When login is required and the gateway reports no login, it
 * opens the login page and later sends the result to the continuation's onReady or onCancel;
 * otherwise it calls onReady at once. The default gateway registers a one-shot broadcast receiver
 * for the login-or-register action before it starts the login page. It then turns the broadcast's
 * code extra into a boolean.
 */
package com.cocos.lib.jalnelix.jsb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.jalnelix.login.WdLogin;
import com.jalnelix.login.constants.LoginConstants;

/**
 * 前置登录检查。
 * 需要登录且当前未登录时拉起登录页，登录完成后回调 onReady，取消则回调 onCancel；
 * 无需登录或已登录时直接回调 onReady。
 */
public final class LoginPreflight {

    /**
     * 登录页结果回调。
     */
    public interface LoginResultCallback {
        void onLoginResult(boolean loggedIn);
    }

    /**
     * 登录能力抽象。默认实现 {@link #WD_LOGIN_GATEWAY} 直调 {@code WdLogin}，也可传入其他实现。
     */
    public interface LoginGateway {
        boolean isLogin();

        void jumpToLoginPage(Context activity, LoginResultCallback callback);
    }

    private LoginPreflight() {
    }

    /**
     * 使用默认登录实现（{@code com.jalnelix.login.WdLogin}）完成前置登录检查。
     */
    public static boolean ensureReady(boolean requiresLogin, Context activity, Continuation continuation) {
        return ensureReady(requiresLogin, activity, WD_LOGIN_GATEWAY, continuation);
    }

    /**
     * 使用指定的登录实现完成前置登录检查。
     *
     * <p>返回 true 表示已就绪，并已同步回调 {@link Continuation#onReady()}；
     * 返回 false 表示已拉起登录页，登录完成/取消后分别回调
     * {@link Continuation#onReady()} / {@link Continuation#onCancel()}。
     */
    public static boolean ensureReady(boolean requiresLogin, Context activity, LoginGateway loginGateway, Continuation continuation) {
        // The return value tells the caller which path ran. True means onReady has already run
        // inside this call. False means neither callback has run yet, and one of them follows only
        // when the gateway reports a login result.
        boolean ready;
        if (requiresLogin && !loginGateway.isLogin()) {
            // The gateway's boolean becomes exactly one continuation call, so each login result
            // the gateway delivers reaches the continuation once.
            loginGateway.jumpToLoginPage(activity, isLogin -> {
                if (isLogin) {
                    continuation.onReady();
                } else {
                    continuation.onCancel();
                }
            });
            ready = false;
        } else {
            continuation.onReady();
            ready = true;
        }

        return ready;
    }

    /**
     * 前置登录检查通过后继续执行/取消的回调。
     * onReady：登录完成（或无需登录）→ 继续后续流程；onCancel：用户取消登录 → 不继续。
     */
    public interface Continuation {
        void onReady();

        void onCancel();
    }

    /** 默认实现：委托 {@code com.jalnelix.login.WdLogin} 的登录能力。 */
    private static final LoginGateway WD_LOGIN_GATEWAY = new LoginGateway() {
        @Override
        public boolean isLogin() {
            return WdLogin.getInstance().isLogin();
        }

        @Override
        public void jumpToLoginPage(Context activity, LoginResultCallback callback) {
            // The receiver is registered on the application context when one exists, rather than
            // on the activity that launched the login page.
            Context appContext = activity.getApplicationContext() != null
                    ? activity.getApplicationContext() : activity;

            appContext.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Unregistering on the first broadcast keeps each receiver one-shot, so a
                    // later login broadcast cannot fire this callback again.
                    appContext.unregisterReceiver(this);
                    // code 为 1 表示登录成功
                    int code = intent.getIntExtra("code", 0);
                    // A missing code extra defaults to 0, which is reported as not logged in, the
                    // same as any value other than 1.
                    callback.onLoginResult(code == 1);
                }
            }, new IntentFilter(LoginConstants.ACTION_LOGIN_OR_REGISTER));

            // The receiver is registered before the page opens, so it is already listening when
            // the login result is broadcast.
            WdLogin.getInstance().jumpToLoginPage(activity);
        }
    };
}
