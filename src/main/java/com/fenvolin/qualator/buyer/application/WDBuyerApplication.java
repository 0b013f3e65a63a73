/*
 * Application entry point that hands lifecycle work to a bridge object loaded by class name and
 * records launch data for startup monitoring. The constructor marks the launch start.
 * attachBaseContext installs MultiDex before the bridge is first loaded, then calls the bridge's
 * before and after attach steps, and onCreate passes the stored ApplicationLike on to the bridge.
 * Until LaunchMonitor reports that init is finished, each startActivity also stores when it ran
 * and what it started in LaunchMonitor.collectData.
 */
package com.fenvolin.qualator.buyer.application;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.fenvolin.compat.KDApplication;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.AppVersionConfig;
import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.entry.IApplicationLikeHolder;
import com.jalnelix.optimize.launch.LaunchMonitor;
import melrelor.privacy.PrivacyCleaner;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class WDBuyerApplication extends KDApplication implements IApplicationLikeHolder {

    ApplicationLike mApplicationLike;

    private AppLifecycleListener mBridge = null;

    /**
     * Runs before attachBaseContext, so the launch timer starts ahead of every other callback of
     * this class.
     */
    public WDBuyerApplication() {
        PrivacyCleaner.clean();
        LaunchTimer.getInstance().markLaunchStart();
    }

    /**
     * Lazy and repeatable: on failure mBridge stays null, every bridge call is skipped, and the
     * next call tries again.
     */
    private void ensureBridge() {
        if (mBridge != null) {
            return;
        }
        try {
            mBridge = (AppLifecycleListener)Class.forName("com.fenvolin.qualator.buyer.application.MultidexMainDexBridge").newInstance();
        } catch (Throwable ignored) {
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // super runs first so the base context is attached before the steps below use it.
        super.attachBaseContext(base);
        WebViewCompat.configureWebViewDataDir(base);
        beforeAttachBaseContext(base);
        afterAttachBaseContext(base);
    }

    protected void beforeAttachBaseContext(Context base) {
        // Installed before ensureBridge so the bridge class, which is loaded by name, can be found
        // in any dex of the app.
        MultiDex.install(base);
        LaunchTimer.getInstance().recordStep("multiDexTime");
        recordColdStart();
        ensureBridge();
        if (mBridge != null) {
            mBridge.beforeAttachBaseContext(this);
        }
    }

    private void recordColdStart() {
        try {
            if (AppUtil.isMainProcess(this)) {
                ActivityManager manager = (ActivityManager)getSystemService(
                    Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningServiceInfo> appProcesses = manager.getRunningServices(
                    10);
                // A cold start means getRunningServices, asked for at most 10 entries, returned
                // none: an empty list gives coldStart true and one entry gives false. Only the
                // main process records it, and any failure is printed and skipped.
                boolean isColdStart = (appProcesses.size() <= 0);
                HashMap<String, Object> ret = new HashMap<>();
                ret.put("coldStart", isColdStart);
                LaunchTimer.getInstance().addTimings(ret);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void afterAttachBaseContext(Context base) {
        ensureBridge();
        if (mBridge != null) {
            mBridge.afterAttachBaseContext(this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ensureBridge();
        if (mBridge != null) {
            // If setApplicationLike was never called, getApplicationLike returns null and the
            // bridge receives null.
            mBridge.onCreate(this, getApplicationLike());
        }
    }

    @Override
    public ApplicationLike getApplicationLike() {
        return mApplicationLike;
    }

    @Override
    public void setApplicationLike(Object thiz) {
        // A value that is not an ApplicationLike throws ClassCastException here.
        mApplicationLike = (ApplicationLike)thiz;
    }


    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        Log.d("AppInit",
            "isInitFinished:" + LaunchMonitor.getInstance().isInitFinished() + "  DEBUG:false");
        // Until init is finished, each start overwrites the same three keys, so collectData holds
        // only the latest start; a null component or null data removes its key, as JSONObject.put
        // does with null.
        if (!LaunchMonitor.getInstance().isInitFinished()) {
            setCollectData("dumpThreadTime", System.currentTimeMillis());
            if (intent != null) {
                setCollectData("startActivityClassName", intent.getComponent());
                setCollectData("startActivityData", intent.getData());
            }
        }
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        Log.d("AppInit",
            "isInitFinished:" + LaunchMonitor.getInstance().isInitFinished() + "  DEBUG:false");
        // Same collection as the one-argument overload.
        if (!LaunchMonitor.getInstance().isInitFinished()) {
            setCollectData("dumpThreadTime", System.currentTimeMillis());
            if (intent != null) {
                setCollectData("startActivityClassName", intent.getComponent());
                setCollectData("startActivityData", intent.getData());
            }
        }
    }

    @Override
    protected String getAppVersionName() {
        return AppVersionConfig.VERSION_NAME;
    }

    @Override
    protected int getAppVersionCode() {
        return AppVersionConfig.VERSION_CODE;
    }

    @Override
    protected boolean isFirstStartUp() {
        return NewUserChecker.getInstance(this).isNewUser();
    }

    /**
     * Creates collectData on first use; a JSONException from put is printed and that value is
     * dropped.
     */
    private void setCollectData(String key, Object value) {
        try {
            if (LaunchMonitor.getInstance().collectData == null) {
                LaunchMonitor.getInstance().collectData = new JSONObject();
            }

            LaunchMonitor.getInstance().collectData.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isMultiDex() {
        return false;
    }
}
