package com.jalnelix.android.lib.protocol.upload;

import android.content.Context;

import com.jalnelix.android.lib.adaptee.AdapteeManager;
import com.jalnelix.android.lib.adaptee.Login;
import com.jalnelix.android.lib.protocol.thor.ThorManager;

import java.util.Map;

/**
 * The provider used when the app sets none: environment, debug mode, account, events and errors
 * come from the services the gateway client was given.
 */
final class DefaultUploadProvider implements UploadProvider {
    static final DefaultUploadProvider INSTANCE = new DefaultUploadProvider();

    private DefaultUploadProvider() {
    }

    private static AdapteeManager adaptee() {
        return ThorManager.getInstance().getAdapteeManager();
    }

    private static Login login() {
        AdapteeManager adapteeManager = adaptee();
        return adapteeManager != null ? adapteeManager.getLogin() : null;
    }

    @Override
    public int env(Context context) {
        return ThorManager.getInstance().getEnv();
    }

    @Override
    public boolean isDebug(Context context) {
        AdapteeManager adapteeManager = adaptee();
        return adapteeManager != null && adapteeManager.isDebug();
    }

    @Override
    public boolean isLogin(Context context) {
        Login login = login();
        return login != null && login.isLogin(context);
    }

    @Override
    public String getUserId(Context context) {
        Login login = login();
        return login != null ? login.getUID(context) : null;
    }

    @Override
    public String getDUID(Context context) {
        Login login = login();
        return login != null ? login.getDUID(context) : null;
    }

    @Override
    public String getToken(Context context) {
        Login login = login();
        return login != null ? login.getAccessToken(context) : null;
    }

    @Override
    public boolean autoRefresh(Context context) {
        Login login = login();
        return login != null && login.autoRefresh(context);
    }

    @Override
    public boolean refreshToken(Context context) {
        Login login = login();
        return login != null && login.refreshToken(context);
    }

    @Override
    public void login(Context context) {
        Login login = login();
        if (login != null) {
            login.login(context, null);
        }
    }

    @Override
    public void track(String eventName, Map<String, String> params) {
        AdapteeManager adapteeManager = adaptee();
        if (adapteeManager != null && adapteeManager.getMonitor() != null) {
            adapteeManager.getMonitor().track(eventName, params);
        }
    }

    @Override
    public void report(Throwable throwable) {
        AdapteeManager adapteeManager = adaptee();
        if (adapteeManager != null && adapteeManager.getCrashReporter() != null) {
            adapteeManager.getCrashReporter().report(throwable);
        }
    }
}
