// Stand-in for the Getui push SDK's keep-alive hook (the push service can't be had): an activity wake-up brings the push service online.
package com.igexin.sdk;

import android.app.Activity;

public class GTServiceManager {
    private static final GTServiceManager INSTANCE = new GTServiceManager();

    public static GTServiceManager getInstance() {
        return INSTANCE;
    }

    public void onActivityCreate(Activity activity) {
        PushManager.getInstance().initialize(activity.getApplicationContext());
    }
}
