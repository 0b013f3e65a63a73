// Stand-in for the QQ connect SDK (com.tencent.tauth / com.tencent.connect), a sign-in and share service not rebuilt here: keeps the QQ session; sign-in and share can't reach QQ, so they end in onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class Tencent {
    public static final int ERROR_UNAVAILABLE = -6;
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final Map<String, Tencent> instances = new HashMap<>();

    private final Context context;
    private final QQToken token;

    private Tencent(String appId, Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.token = new QQToken(appId);
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        Tencent t = instances.get(appId);
        if (t == null) {
            t = new Tencent(appId, context);
            instances.put(appId, t);
        }
        return t;
    }

    /** The file provider authority is only needed to hand local files to QQ, which is not reached here. */
    public static synchronized Tencent createInstance(String appId, Context context, String authorities) {
        return createInstance(appId, context);
    }

    /** Nothing is started here, so no result belongs to this SDK. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public boolean isQQInstalled(Context ctx) {
        try {
            ctx.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The QQ sign-in service is not rebuilt here. */
    public int login(Activity activity, String scope, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_UNAVAILABLE, "QQ sign-in is not available", null));
        }
        return ERROR_UNAVAILABLE;
    }

    /** The QQ share service is not rebuilt here. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_UNAVAILABLE, "QQ share is not available", null));
        }
    }

    /** The Qzone share service is not rebuilt here. */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        shareToQQ(activity, params, listener);
    }

    /** The Qzone publish service is not rebuilt here. */
    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        shareToQQ(activity, params, listener);
    }

    public String getAppId() {
        return token.getAppId();
    }

    public QQToken getQQToken() {
        return token;
    }

    public String getAccessToken() {
        return token.getAccessToken();
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
        saveSession();
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
        saveSession();
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("tencent_session", Context.MODE_PRIVATE);
    }

    private void saveSession() {
        try {
            JSONObject json = new JSONObject();
            json.put("openid", token.getOpenId());
            json.put("access_token", token.getAccessToken());
            json.put("expires_time", token.getExpireTimeInSecond());
            prefs().edit().putString(token.getAppId(), json.toString()).apply();
        } catch (JSONException e) {
            prefs().edit().remove(token.getAppId()).apply();
        }
    }

    /** The session kept for appId, or null. */
    public JSONObject loadSession(String appId) {
        String s = prefs().getString(appId, null);
        if (s == null) {
            return null;
        }
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Takes the token back from a kept session; false when it is missing or has expired. */
    public boolean initSessionCache(JSONObject session) {
        if (session == null) {
            return false;
        }
        long expiresIn = session.optLong("expires_time") - System.currentTimeMillis() / 1000;
        String accessToken = session.optString("access_token", null);
        if (accessToken == null || expiresIn <= 0) {
            return false;
        }
        token.setOpenId(session.optString("openid", null));
        token.setAccessToken(accessToken, String.valueOf(expiresIn));
        return true;
    }
}
