package com.jalnelix.live.push;

import android.content.Context;

import com.fenvolin.Globals;
import com.jalnelix.live.base.WDLiveEnv;

/**
 * The anchor's (push) screens' context and server environment, from the setting "live.env"
 * (daily, pre, else online), as the viewer screens read it.
 */
public final class LivePushManager {

    private static final LivePushManager INSTANCE = new LivePushManager();

    private LivePushManager() {
    }

    public static LivePushManager getInstance() {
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
}
