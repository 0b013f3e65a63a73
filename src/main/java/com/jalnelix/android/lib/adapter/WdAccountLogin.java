package com.jalnelix.android.lib.adapter;

import android.content.Context;
import android.os.Bundle;

import com.jalnelix.android.lib.adaptee.Login;
import com.jalnelix.android.lib.wdaccount.export.ACHelper;

/**
 * The gateway's login adaptee over the app's account library: the API context carries the
 * signed-in buyer that the account library stored.
 */
public final class WdAccountLogin implements Login {

    @Override
    public boolean login(final Context context, final Bundle extras) {
        return false;
    }

    @Override
    public boolean logout(final Context context, final Bundle extras) {
        return ACHelper.logoutSync(context);
    }

    @Override
    public boolean isLogin(final Context context) {
        return ACHelper.isLogin(context);
    }

    @Override
    public boolean autoRefresh(final Context context) {
        return true;
    }

    @Override
    public String getUID(final Context context) {
        return ACHelper.getUid(context);
    }

    @Override
    public String getShopID(final Context context) {
        return ACHelper.getShopId(context);
    }

    @Override
    public String getSUID(final Context context) {
        return ACHelper.getSid(context);
    }

    @Override
    public String getDUID(final Context context) {
        return ACHelper.getDUid(context);
    }

    @Override
    public String getUSS(final Context context) {
        return ACHelper.getUss(context);
    }

    @Override
    public String getAccessToken(final Context context) {
        return ACHelper.getLoginToken(context);
    }

    @Override
    public String getRefreshToken(final Context context) {
        return ACHelper.getRefreshToken(context);
    }

    @Override
    public boolean refreshToken(final Context context) {
        return ACHelper.refreshTokenSync(context);
    }
}
