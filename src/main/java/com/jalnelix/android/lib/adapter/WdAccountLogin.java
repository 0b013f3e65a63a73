package com.jalnelix.android.lib.adapter;

import android.content.Context;
import android.os.Bundle;

import com.jalnelix.android.lib.adaptee.Login;
import com.jalnelix.android.lib.wdaccount.export.ACHelper;
import com.jalnelix.login.WdLogin;

/**
 * The network layer's login, read from the app's own account library (wdaccount): the state, ids and tokens that
 * the gateway context carries, the login page, logout and the token refresh.
 */
public final class WdAccountLogin implements Login {

    @Override
    public boolean login(Context context, Bundle extras) {
        WdLogin.getInstance().jumpToLoginPage(context);
        return true;
    }

    @Override
    public boolean logout(Context context, Bundle extras) {
        return ACHelper.logoutSync(context);
    }

    @Override
    public boolean isLogin(Context context) {
        return ACHelper.isLogin(context);
    }

    @Override
    public boolean autoRefresh(Context context) {
        return refreshToken(context);
    }

    @Override
    public String getUID(Context context) {
        return ACHelper.getUid(context);
    }

    @Override
    public String getShopID(Context context) {
        return ACHelper.getShopId(context);
    }

    @Override
    public String getSUID(Context context) {
        return ACHelper.getSid(context);
    }

    @Override
    public String getDUID(Context context) {
        return ACHelper.getDUid(context);
    }

    @Override
    public String getUSS(Context context) {
        return ACHelper.getUss(context);
    }

    @Override
    public String getAccessToken(Context context) {
        return ACHelper.getLoginToken(context);
    }

    @Override
    public String getRefreshToken(Context context) {
        return ACHelper.getRefreshToken(context);
    }

    @Override
    public boolean refreshToken(Context context) {
        return ACHelper.refreshTokenSync(context);
    }
}
