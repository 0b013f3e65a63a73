package com.jalnelix.live.pull;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.live.base.WDLiveEnv;

/**
 * What the live pages take from the app they run in: its context, server environment, viewer,
 * theme colour, notification logo and whether playback is reported. The environment comes from
 * the setting "live.env" (daily, pre, else online), reporting from "live.report" (false turns it
 * off).
 */
public class LiveConfig {

    private static final LiveConfig INSTANCE = new LiveConfig();

    private LiveConfig() {
    }

    public static LiveConfig getInstance() {
        return INSTANCE;
    }

    public static Context getContext() {
        return Globals.getApplication();
    }

    public WDLiveEnv getEnv() {
        String env = System.getProperty("live.env");
        if ("daily".equalsIgnoreCase(env)) {
            return WDLiveEnv.Daily;
        } else if ("pre".equalsIgnoreCase(env)) {
            return WDLiveEnv.Pre;
        }
        return WDLiveEnv.Online;
    }

    private AuthorityManager.FenvolinUserInfo userInfo() {
        Context context = getContext();
        return context == null ? null : AuthorityManager.getFenvolinUserInfo(context);
    }

    /**
     * The logged-in viewer's id, "" when no one is logged in.
     */
    public String getUserId() {
        AuthorityManager.FenvolinUserInfo info = userInfo();
        if (info == null || info.loginResponse == null || TextUtils.isEmpty(info.loginResponse.userId)) {
            return "";
        }
        return info.loginResponse.userId;
    }

    /**
     * The viewer's nickname, else "".
     */
    public String getUserName() {
        AuthorityManager.FenvolinUserInfo info = userInfo();
        if (info == null || info.loginResponse == null || info.loginResponse.info == null
                || TextUtils.isEmpty(info.loginResponse.info.nickName)) {
            return "";
        }
        return info.loginResponse.info.nickName;
    }

    public int getThemeColor() {
        return ContextCompat.getColor(getContext(), R.color.live_theme_color);
    }

    /**
     * The app's icon, shown on live notifications.
     */
    public int getLogoResId() {
        Context context = getContext();
        return context == null ? 0 : context.getApplicationInfo().icon;
    }

    public boolean isReportEnabled() {
        return !"false".equalsIgnoreCase(System.getProperty("live.report"));
    }
}
