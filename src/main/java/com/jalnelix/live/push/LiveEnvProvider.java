package com.jalnelix.live.push;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.login.AuthorityManager;

/**
 * What the anchor's (push) screens take from the app they run in: its context, the theme colour
 * and the anchor, who is the logged-in user.
 */
public final class LiveEnvProvider {

    private static final LiveEnvProvider INSTANCE = new LiveEnvProvider();

    private LiveEnvProvider() {
    }

    public static LiveEnvProvider getInstance() {
        return INSTANCE;
    }

    public static Context getAppContext() {
        return Globals.getApplication();
    }

    public int getThemeColor() {
        return ContextCompat.getColor(getAppContext(), R.color.live_theme_color);
    }

    /** The logged-in user's id, "" when no one is logged in. */
    public String getAnchorId() {
        Context context = getAppContext();
        AuthorityManager.FenvolinUserInfo info = context == null ? null : AuthorityManager.getFenvolinUserInfo(context);
        if (info == null || info.loginResponse == null || TextUtils.isEmpty(info.loginResponse.userId)) {
            return "";
        }
        return info.loginResponse.userId;
    }
}
