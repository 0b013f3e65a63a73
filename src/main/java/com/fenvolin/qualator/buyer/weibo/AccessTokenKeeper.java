package com.fenvolin.qualator.buyer.weibo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the user's Weibo token between starts, so a share asks for authorization only when no
 * valid token is kept.
 */
public class AccessTokenKeeper {
    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        if (context == null || token == null) {
            return;
        }
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString("uid", token.getUid())
                .putString("access_token", token.getAccessToken())
                .putString("refresh_token", token.getRefreshToken())
                .putLong("expires_time", token.getExpiresTime())
                .apply();
    }

    /** The kept token; one that has expired, or none kept, is not valid. */
    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        Bundle values = new Bundle();
        values.putString("uid", pref.getString("uid", ""));
        values.putString("access_token", pref.getString("access_token", ""));
        values.putString("refresh_token", pref.getString("refresh_token", ""));
        long left = (pref.getLong("expires_time", 0) - System.currentTimeMillis()) / 1000;
        values.putString("expires_in", String.valueOf(Math.max(left, 0)));
        return Oauth2AccessToken.parseAccessToken(values);
    }
}
