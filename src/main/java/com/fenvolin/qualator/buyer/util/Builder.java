package com.fenvolin.qualator.buyer.util;

import com.fenvolin.env.EnvController;

/**
 * Which kind of build and server environment the app runs against: a debuggable build, the
 * pre-release servers, or the release (online) setup.
 */
public class Builder {

    private Builder() {
    }

    public static boolean isDebug() {
        return BPluginDebugUtil.isDebug();
    }

    public static boolean isPreRelease() {
        return EnvController.getInstance().getCurrentEnv() == EnvController.Env.Pre;
    }

    /** Online servers and a build that is not debuggable. */
    public static boolean isRelease() {
        return !isDebug() && EnvController.getInstance().getCurrentEnv() == EnvController.Env.OnLine;
    }
}
