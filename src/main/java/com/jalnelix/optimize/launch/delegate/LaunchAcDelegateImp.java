/*
 * Holds a launch activity until app initialization is done, then forwards its incoming intent to a
 * callback. onCreate checks WDInitDispatcher. If initialization has already finished, it goes
 * straight to startTargetPageInner. Otherwise it registers InitializeFinishedReceiver, removes
 * that receiver on ON_DESTROY, and calls InitBroadcaster.sendInitIntercept. When the finished
 * broadcast arrives, the receiver posts startTargetPageInner to the window's decor view, which
 * unregisters the receiver and runs startNextAc. startNextAc pins the intent's package and picks
 * downLastVersion from whether the intent has data; toSplash then hands either the original intent
 * or a rebuilt main-activity intent to LaunchAcCallback.toUri.
 */
package com.jalnelix.optimize.launch.delegate;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalnelix.optimize.launch.WDInitConfig;
import com.jalnelix.optimize.launch.WDInitDispatcher;
import com.jalnelix.optimize.launch.WDInitHelper;
import com.jalnelix.optimize.launch.InitBroadcaster;

public class LaunchAcDelegateImp extends LaunchAcDelegate {
    final FragmentActivity mContext;
    final Window mWindow;
    LaunchAcCallback mLaunchAcCallback;

    /**
     * Non-null only once await has started waiting for the finished broadcast;
     * startTargetPageInner uses it to decide whether there is a receiver to unregister.
     */
    private InitializeFinishedReceiver mReceiver = null;

    LaunchAcDelegateImp(FragmentActivity activity, Window window, LaunchAcCallback launchAcCallback) {
        mContext = activity;
        mWindow = window;
        mLaunchAcCallback = launchAcCallback;
    }

    @Override
    public void onCreate() {
        // The pre-init listener hook runs only when auto launch is off, and always before await.
        if (!WDInitConfig.getInstance().isAutoLaunch()) {
            WDInitConfig.getInstance().getLaunchListener().onPreInitActivity(mContext);
        }

        await();
    }

    private void await() {
        boolean initFinished = WDInitDispatcher.getInstance().isInitFinished();
        WDInitHelper.e("======> LaunchAcDelegateImp await run, initFinished:" + initFinished);
        if (initFinished) {
            // Already initialized: navigation happens synchronously inside onCreate, with
            // mReceiver still null so nothing is unregistered.
            startTargetPageInner();
        } else {
            mReceiver = new InitializeFinishedReceiver();
            InitBroadcaster.registerInitFinishedReceiver(mContext.getApplication(), mReceiver);
            // If the activity is destroyed before the broadcast arrives, this observer removes the
            // receiver from LocalBroadcastManager for the application context, so it does not
            // outlive the activity.
            mContext.getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        LocalBroadcastManager.getInstance(mContext.getApplication()).unregisterReceiver(mReceiver);
                    }
                }
            });
            InitBroadcaster.sendInitIntercept(mContext.getApplication());
        }
    }

    private void startTargetPage() {
        // Runs startTargetPageInner later on the UI thread through the decor view's message queue
        // instead of inside onReceive.
        mWindow.getDecorView().post(new Runnable() {
            @Override
            public void run() {
                startTargetPageInner();
            }
        });
    }

    private void startTargetPageInner() {
        // mReceiver is null when await found initialization already finished, so there is nothing
        // to unregister then.
        if (null != mReceiver) {
            WDInitHelper.e("======> LaunchAcDelegateImp unregisterReceiver");
            LocalBroadcastManager.getInstance(mContext.getApplication()).unregisterReceiver(mReceiver);
        }
        startNextAc(false);
    }

    private void startNextAc(boolean downLastVersion) {
        WDInitHelper.e("======> LaunchAcDelegateImp startNextAc downLastVersion is " + downLastVersion);
        // Reuses the activity's own launching intent; if it is null, only an error is logged and
        // no navigation happens, though the transition is still overridden.
        Intent intent = mContext.getIntent();
        if (null == intent) {
            Log.e("AppInit", "======> LaunchAcDelegateImp startNextAc intent is null");
        } else {
            ComponentName componentName = intent.getComponent();
            // Example: no component, or a component with an empty package, means the package is
            // set to this app's package name instead.
            if (null != componentName && !TextUtils.isEmpty(componentName.getPackageName())) {
                intent.setPackage(intent.getComponent().getPackageName());
            } else {
                intent.setPackage(mContext.getPackageName());
            }
            // An intent carrying a data URI, which the log calls outer data, is passed on with
            // downLastVersion true; one without data gets false.
            if (null != intent.getData()) {
                WDInitHelper.e("======> LaunchAcDelegateImp is outer data:" + intent.getData());
                toSplash(intent, true);
            } else {
                WDInitHelper.e("======> LaunchAcDelegateImp is inner data:" + intent.getData());
                toSplash(intent, false);
            }
        }
        // Passing 0, 0 turns off the activity transition animation.
        mContext.overridePendingTransition(0, 0);
    }


    private void toSplash(Intent intent, boolean downLastVersion) {
        try {
            // The original intent is forwarded only when it names a component whose class is
            // neither of the two names below; no component, or either of those names, falls
            // through to the main-activity branch.
            if (intent.getComponent() != null && !intent.getComponent().getClassName().equals("com.fenvolin.qualator.buyer.activity.WDInitActivity") && !intent
                    .getComponent().getClassName().equals("com.fenvolin.lib.gtpush.OfflineActivity")) {
                // setFlags replaces every flag the incoming intent had with FLAG_ACTIVITY_NEW_TASK
                // alone.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.R){
                    intent.getFlags();
                }

                mLaunchAcCallback.toUri(intent, downLastVersion);
            } else {
                // No usable target component: route to the main activity, carrying over extras and data
                Intent mainIntent = new Intent();
                // The target class comes from WDInitConfig; mainIntent keeps the extras and data
                // but not the original action, categories or flags.
                mainIntent.setClass(this.mContext, WDInitConfig.getInstance().getMainActivityClass());
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (downLastVersion) {
                    // The extra category marks the outer-data case for the main activity.
                    mainIntent.addCategory("category_outer_chain");
                }
                if (null != intent.getExtras()) {
                    mainIntent.putExtras(intent.getExtras());
                }
                mainIntent.setData(intent.getData());
                mLaunchAcCallback.toUri(mainIntent, downLastVersion);
            }
        } catch (Exception e) {
            // Any exception here, including one thrown by the callback, is printed and swallowed,
            // so it does not propagate to onCreate.
            e.printStackTrace();
        }

    }

    private boolean isFromLauncher(Intent intent) {
        if (intent == null) {
            return false;
        } else {
            return intent.getCategories() != null && intent.getCategories().contains("android.intent.category.LAUNCHER") && "android.intent.action.MAIN".equals(intent.getAction());
        }
    }

    private boolean isFromBrowSable(Intent intent) {
        return intent != null && intent.getCategories() != null && (intent.getCategories().contains("android.intent.category.BROWSABLE") || intent
                .getCategories().contains("android.intent.category.APP_BROWSER"));
    }

    private boolean isFromOtherApp(Intent intent) {
        return intent != null && !this.isFromLauncher(intent) && intent.getData() != null;
    }

    /**
     * Listens for the initialization broadcasts; only the first delivery is acted on.
     */
    private final class InitializeFinishedReceiver extends BroadcastReceiver {
        private boolean isReceived = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            WDInitHelper.e("======> InitializeFinishedReceiver onReceive: " + intent.getAction());
            if (this.isReceived) {
                WDInitHelper.e("======> InitializeFinishedReceiver isReceived: true");
                return;
            }
            // The flag is set before the action is checked, so the first broadcast of any action
            // blocks all later ones, including INITIALIZE_FINISHED.
            this.isReceived = true;

            // Only INITIALIZE_FINISHED leads to navigation; any other action is just logged.
            if ("com.jalnelix.optimize.action.INITIALIZE_FINISHED".equals(intent.getAction())) {
                WDInitHelper.e("======> InitializeFinishedReceiver onReceive startTargetPage");
                startTargetPage();
            } else {
                WDInitHelper.e("======> InitializeFinishedReceiver onReceive other action:" + intent.getAction());
            }
        }
    }
}
