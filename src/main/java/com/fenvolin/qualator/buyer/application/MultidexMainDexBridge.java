/*
 * Forwards application lifecycle callbacks to the FastAppController singleton and keeps the
 * required order: init before the attach step, and setApplicationLike before start.
 * WDBuyerApplication creates it by class name, so it needs the public no-argument constructor.
 */
package com.fenvolin.qualator.buyer.application;

import android.app.Application;
import android.util.Log;

import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;

class MultidexMainDexBridge implements AppLifecycleListener {

    /**
     * Fetched when the bridge is built, which first happens after MultiDex.install has run.
     */
    FastAppController controller = FastAppController.getInstance();

    public MultidexMainDexBridge() {
    }

    @Override
    public boolean isDebug(Application application) {
        return BPluginDebugUtil.isDebug();

    }

    @Override
    public void beforeAttachBaseContext(Application application) {
        Log.e("FastApp_Debug", "beforeAttachBaseContext start");
        controller.init(application);
        controller.beforeAttachBaseContext();
        Log.e("FastApp_Debug", "beforeAttachBaseContext end");
    }

    @Override
    public void afterAttachBaseContext(Application application) {
        controller.afterAttachBaseContext();
    }

    @Override
    public void onCreate(Application application, Object applicationLike) {
        Log.e("FastApp_Debug", "onCreate start");
        controller.setApplicationLike(applicationLike);
        controller.start();
        Log.e("FastApp_Debug", "onCreate end");

    }
}
