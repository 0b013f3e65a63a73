/*
 * Activity that runs staged SDK initialization through WDInitializeOptimizer and shows nothing of
 * its own beyond a forced theme. Creation starts the async and high stages, the first gained
 * window focus runs the low stage, and SdkInitTask blocks until core, high, low and async all
 * report done. After that, work is posted to the main looper: an intent carrying the INITIALIZE
 * category is forwarded to its target, and otherwise the subclass's onReady runs. If the stages
 * are not all done within five seconds, the app's launch activity is started and the process is
 * killed.
 */
package com.jalnelix.optimize.launch;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.fenvolin.compat.permission.WDPermissionActivity;
import com.jalnelix.optimize.R;
import com.jalnelix.optimize.launch.tracker.LaunchTracker;
import com.jalnelix.optimize.launch.util.IntentChecker;

/**
 * 启动优化
 */

public class WDLaunchActivity extends WDPermissionActivity {

    private static final int WAIT_TIMEOUT_MS = 5;
    private static final String TAG = "WDOptimizer";

    /**
     * Subclass and supply onReady; running the task blocks its calling thread inside
     * waitForSdkInit until every stage reports done, then continues on the main thread.
     */
    public abstract class SdkInitTask implements Runnable {
        @Override
        public void run() {
            waitForSdkInit(new Runnable() {
                @Override
                public void run() {
                    // handleInitializeIntent finishes this activity when it forwards the intent,
                    // so onReady only runs when nothing was forwarded.
                    if (!handleInitializeIntent()) {
                        onReady();
                    }
                }
            });
        }


        /**
         * Called on the main thread after all four stages report initialized and the launch intent
         * was not forwarded.
         */
        public abstract void onReady();
    }

    /**
     * Static, so it is shared by all instances and reset on each waitForSdkInit call; the timeout
     * is measured from it.
     */
    private static long waitStartTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies before any content is created; the
        // setTheme override below forces the same style anyway.
        setTheme(R.style.AppTheme_Optimize_Launch);
        // API 16 to 19 get stable layout plus fullscreen, API 20 and up also lay out behind the
        // status bar, and older versions only hide the navigation bar.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
            if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT){
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_FULLSCREEN);
            }else{
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|
                                                                         View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        }else{
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        super.onCreate(savedInstanceState);
        // Only stages not yet reported as initialized are started, so recreating the activity does
        // not start them again.
        if (!WDInitializeOptimizer.isAsyncSDKInitialized()) {
            WDInitializeOptimizer.getInstance().initAsyncSDK(getApplication());
        }
        if (!WDInitializeOptimizer.isHighSDKInitialized()) {
            WDInitializeOptimizer.getInstance().initHighSDK(getApplication());
        }
    }

    @Override
    public void setTheme(@StyleRes int resid) {
        super.setTheme(R.style.AppTheme_Optimize_Launch);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Log.e(TAG, "onWindowFocusChanged hasFocus:" + hasFocus);
        // The low stage waits for the first gained focus, and its init call sits between the
        // LaunchTracker begin and end calls so the trace covers it; losing focus does nothing.
        if (hasFocus) {
            LaunchTracker.beginFocusTrace();
            if (!WDInitializeOptimizer.isLowSDKInitialized()) {
                WDInitializeOptimizer.getInstance().initLowSDK(getApplication());
            }
            LaunchTracker.endFocusTrace();
        }
    }

    /**
     * Starts the launch intent's target when it carries the INITIALIZE category.
     *
     * @return true if the target was started and this activity finished
     */
    private boolean handleInitializeIntent() {
        boolean b = false;
        Intent intent = getIntent();
        if (intent != null && intent.hasCategory("com.jalnelix.intent.category.INITIALIZE")) {
            ComponentName componentName = intent.getComponent();
            // An explicit component pins the package to that component's package; without one,
            // resolution is limited to this app's own package.
            if (componentName != null && !TextUtils.isEmpty(componentName.getPackageName())) {
                intent.setPackage(intent.getComponent().getPackageName());
            } else {
                intent.setPackage(getPackageName());
            }
            if (IntentChecker.isIntentAvailable(this, intent)) {
                // setFlags replaces every flag the incoming intent carried with NEW_TASK alone,
                // and the category is removed so the forwarded intent no longer carries it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.removeCategory("com.jalnelix.intent.category.INITIALIZE");
                // This activity finishes before the target starts; when the intent does not
                // resolve, nothing is started and the caller falls through to onReady.
                finish();
                startActivity(intent);
                b = true;
            }
        }
        return b;
    }

    private void waitForSdkInit(final Runnable runnable) {
        // Each pass retries any stage not yet done, then either posts the callback once all four
        // are done or gives up after 5 seconds; passes run back to back on the calling thread with
        // no sleep.
        waitStartTime = System.currentTimeMillis();
        Log.e(TAG, "sWaitingForSDKInitBeginTime:" + waitStartTime);

        while (true) {
            if (!WDInitializeOptimizer.isCoreSDKInitialized()) {
                WDInitializeOptimizer.getInstance().initCoreSDK(getApplication());
            }
            if (!WDInitializeOptimizer.isHighSDKInitialized()) {
                WDInitializeOptimizer.getInstance().initHighSDK(getApplication());
            }
            if (!WDInitializeOptimizer.isLowSDKInitialized()) {
                WDInitializeOptimizer.getInstance().initLowSDK(getApplication());
            }

            // The async stage is checked here but never started by this loop; it relies on
            // onCreate having started it.
            if (WDInitializeOptimizer.isCoreSDKInitialized() && WDInitializeOptimizer.isHighSDKInitialized() && WDInitializeOptimizer.isLowSDKInitialized() && WDInitializeOptimizer.isAsyncSDKInitialized()) {
                Log.e(TAG, "ensureSDKComponentInitializedWrapper finished");
                // Posting to the main looper makes onReady and startActivity run on the main
                // thread, whatever thread called run.
                new Handler(Looper.getMainLooper()).post(runnable);
                break;
            } else if (System.currentTimeMillis() - waitStartTime > 5 * 1000) { /// 超时直接kill自己
                Log
                    .e(TAG, "WDInitializeOptimizer.isCoreSDKInitialized():"
                            + WDInitializeOptimizer.isCoreSDKInitialized());
                Log.e(TAG, "WDInitializeOptimizer.isHighSDKInitialized():"
                        + WDInitializeOptimizer.isHighSDKInitialized());
                Log.e(TAG, "WDInitializeOptimizer.isLowSDKInitialized():"
                        + WDInitializeOptimizer.isLowSDKInitialized());
                Log.e(TAG, "WDInitializeOptimizer.isAsyncSDKInitialized():"
                        + WDInitializeOptimizer.isAsyncSDKInitialized());
                Log.e(TAG, "ensureSDKComponentInitializedWrapper timeout kill process:" +
                        (System.currentTimeMillis() - waitStartTime));
                /* Relaunch the app's entry activity, then kill this process. */
                Intent intent = getPackageManager().getLaunchIntentForPackage(
                        getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Only a resolvable intent is started, but killProcess and System.exit run either
                // way, so a timeout never returns to the caller normally.
                if (IntentChecker.isIntentAvailable(this, intent)) {
                    startActivity(intent);
                }
                Process.killProcess(Process.myPid());
                System.exit(10);
                return;
            }
        }
    }

    /**
     * 本Activity不允许手按返回键退出
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true without calling super keeps the default back handling from running; every
        // other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
