/*
 * Transparent page shown when an offline push notification is tapped. It waits for app startup to
 * finish, reports the push payload, then closes itself. onCreate picks one of three startup paths:
 * subscribing to FastAppControllerReflect, which calls back onStartAppSuccess; a LaunchDelegate;
 * or a LaunchAcDelegate. Each path ends in handlePush, which finishes the activity. onDestroy
 * takes the same branch to unsubscribe or drop the delegate. The back key is swallowed until
 * markInterceptBack(false) is called.
 */
package com.fenvolin.lib.gtpush;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.lib.push.PushHelper;
import com.fenvolin.qualator.buyer.application.FastAppControllerReflect;
import com.fenvolin.qualator.buyer.application.StartAppListener;
import com.fenvolin.qualator.buyer.dialog.BackInterceptable;
import com.jalnelix.android.lib.startup.api.util.StartUpConfig;
import com.jalnelix.android.lib.startup.api.util.StartUpLogger;
import com.jalnelix.optimize.launch.delegate.LaunchAcCallback;
import com.jalnelix.optimize.launch.delegate.LaunchAcDelegate;
import com.jalnelix.sdkmanager.api.StartupParams;
import framework.launch.LaunchCallback;
import framework.launch.LaunchDelegate;

import java.util.HashMap;

/**
 * 离线push点击的时候展示的透明页
 */
public class OfflineActivity extends FragmentActivity implements StartAppListener, BackInterceptable {

    /**
     * Assigned only on the branch where startup config is open; otherwise it stays null.
     */
    LaunchDelegate startUpAcDelegate;

    /**
     * Read from StartUpConfig in onCreate and read again in onDestroy to pick the matching
     * cleanup.
     */
    boolean isStartUp = true;
    /**
     * Starts true, so back is blocked until markInterceptBack clears it.
     */
    boolean interceptBackBtn = true;
    LaunchAcDelegate launchAcDelegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isStartUp = StartUpConfig.INSTANCE.getModel().open;
        StartUpLogger.INSTANCE.debug("======> OfflineActivity onCreate  isStartUp->" + isStartUp);

        // Zero enter and exit animations keep the transparent page from animating in.
        overridePendingTransition(0, 0);

        // The fast app controller takes priority over the startup config; on this branch
        // handlePush runs from onStartAppSuccess.
        if (FastAppControllerReflect.isEnable()) {
            FastAppControllerReflect.subscribe(this);

        } else if (isStartUp) {
            startUpAcDelegate = LaunchDelegate.create(this, new LaunchCallback() {
                @Override
                public void toUri(Intent intent, boolean isOuter, boolean isTimeout) {
                    StartUpLogger.INSTANCE.debug("======> WDInitActivity toUri " + "---isTimeout:"+isTimeout+"  isOuter:"+isOuter + "  data:"+intent.getData());
                    // Stores the timeout flag, the outer-launch flag and the intent's data URI in
                    // the shared StartupParams before the push is handled.
                    HashMap<String, Object> map= new HashMap<>();
                    map.put("timeout",isTimeout);
                    map.put("isOuter",isOuter);
                    map.put("data",intent.getData());
                    StartupParams.getInstance().putAll(map);

                    StartupParams.getInstance().put("timeout",isTimeout);
                    StartupParams.getInstance().put("isOuter",isOuter);
                    StartupParams.getInstance().put("data",intent.getData());

                    handlePush();
                }
            });
            // Starts the launch flow; toUri is called back later by the delegate.
            startUpAcDelegate.launch();

        } else {
            launchAcDelegate = LaunchAcDelegate.create(this,new LaunchAcCallback() {
                @Override
                public void toUri(Intent intent, boolean isOuter) {
                    HashMap<String, Object> map= new HashMap<>();
                    // This callback has no timeout argument, so "timeout" is stored as false.
                    map.put("timeout",false);
                    map.put("isOuter",isOuter);
                    map.put("data",intent.getData());
                    StartupParams.getInstance().putAll(map);

                    StartupParams.getInstance().put("timeout",false);
                    StartupParams.getInstance().put("isOuter",isOuter);
                    StartupParams.getInstance().put("data",intent.getData());

                    handlePush();
                }
            });
            // This delegate is driven through its onCreate rather than launch.
            launchAcDelegate.onCreate();
        }
    }

    private void handlePush() {
        StartUpLogger.INSTANCE.debug("======> OfflineActivity handlePush start");

        Intent intent = getIntent();
        // A null or empty "payload" extra skips all reporting, but the activity still finishes.
        String payload = intent.getStringExtra("payload");
        if (TextUtils.isEmpty(payload)) {
            StartUpLogger.INSTANCE.debug("onReceiveMessageData ->   null ");
        } else {
            StartUpLogger.INSTANCE.debug("onReceiveMessageData -> " + payload);
            overridePendingTransition(0, 0);

            // 上报PUSH到达
            PushHelper.onPushMessageArrived(getApplicationContext(), PushConstants.PushType.GETUI_PLUS, payload, true);
            // Arrival, receive and click are reported in that order, all as GETUI_PLUS.
            PushHelper.onReceivePushData(getApplicationContext(), PushConstants.PushType.GETUI_PLUS, payload, true);
            PushHelper.onPushMessageClicked(getApplicationContext(), PushConstants.PushType.GETUI_PLUS, payload);
        }

        StartUpLogger.INSTANCE.debug("======> OfflineActivity handlePush end");
        // Runs on both payload outcomes, so the page does not stay open.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Mirrors the branch taken in onCreate so the subscription made there is removed.
        if (FastAppControllerReflect.isEnable()) {
            FastAppControllerReflect.unSubscribe(this);
        } else if (isStartUp) {
            startUpAcDelegate = null;
        } else {
            launchAcDelegate = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed while intercepted; every other key is consumed too, via the final
        // return true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (interceptBackBtn) {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * 去掉系统设置的窗口动画
     */
    @Override
    public void finish() {
        // Called before super.finish so the exit also has no animation.
        overridePendingTransition(0, 0);
        super.finish();
    }

    @Override
    public void onStartAppSuccess(boolean isColdStart) {
        // Called through the FastAppControllerReflect subscription; isColdStart is ignored, and
        // the push is handled on either start.
        handlePush();
    }

    @Override
    public void markInterceptBack(boolean interceptBack) {
        // Passing false lets back reach the default onKeyDown handling.
        interceptBackBtn = interceptBack;
    }
}
