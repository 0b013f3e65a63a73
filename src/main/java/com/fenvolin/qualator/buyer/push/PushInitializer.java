package com.fenvolin.qualator.buyer.push;

import android.app.Application;

/**
 * Push start-up as the application launcher calls it: opens the push channels and syncs the
 * remote push setting, through {@link PushDelegate}.
 */
public class PushInitializer {
    private PushInitializer() {
    }

    public static void init(Application application) {
        PushDelegate.initPush(application);
    }
}
