package com.fenvolin.qualator.buyer;

import android.app.Application;
import android.content.Context;

/**
 * The SDK set-up steps the launcher runs, in the names it calls them; each is {@link AppBootstrap}'s step.
 */
public final class BuyerSdkHelper {

    private BuyerSdkHelper() {
    }

    public static void initConfigCenter(Application application) {
        AppBootstrap.initConfig(application);
    }

    public static void initEnv(Application application, String envName) {
        AppBootstrap.initEnv(application, envName);
    }

    /** HTTP DNS for the network layer. */
    public static void initNetwork(Application application) {
        AppBootstrap.initHttpDNS(application);
    }

    /** Applies the HTTP DNS settings of the config center and follows their changes. */
    public static void initBase() {
        AppBootstrap.configHttpDNS();
    }

    public static void initThor(Application application, String permissionsKey, String refuseState, String grantedState) {
        AppBootstrap.initThor(application, permissionsKey, refuseState, grantedState);
    }

    public static void initLogin(Context context) {
        AppBootstrap.initLogin(context);
    }
}
