/*
 * Tracks how many activities are started, using that count to tell foreground from background, and
 * remembers the most recently resumed activity. onActivityStarted and onActivityStopped keep a
 * weak activity map and a counter in step. When the counter drops to zero the app is marked as in
 * background. When it rises back to one from that state, a delayed link check runs on the main
 * thread and reconnects if the link is down. isScreenOffOrBackground combines the same counter
 * with the screen state, and getVisibleFragment and getResumedActivity read the weak
 * resumed-activity reference.
 */
package com.jalnelix.android.wdb.talk.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.link.LinkManager;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * chat module background monitor
 */
public class BackgroundMonitor implements Application.ActivityLifecycleCallbacks {

    private Logger logger = UserSession.INSTANCE.getLogger();

    /**
     * 当前处于onStart状态的Activity数量
     */
    private int activityCount = 0;
    /**
     * Started activities, keyed weakly so an entry never keeps an activity alive; only presence
     * matters, so a repeated start for the same activity is not counted twice.
     */
    private Map<Activity, String> activityMap = new WeakHashMap<>();

    /**
     * 是否已切换到后台
     */
    private boolean inBackground = false;
    /**
     * Bound to the main looper, so the delayed connection check runs on the UI thread whichever
     * thread schedules it.
     */
    private Handler mainHandler;

    /**
     * Weak so a finished activity can be collected; getResumedActivity and getVisibleFragment must
     * cope with a cleared reference.
     */
    private WeakReference<Activity> resumedActivity;

    private BackgroundMonitor() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static BackgroundMonitor INSTANCE = new BackgroundMonitor();

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        // Already tracked: only logs, leaving the count unchanged.
        if (activityMap.containsKey(activity)) {
            logger.d("background moniter--activity start and count : " + activityCount);
        } else {
            activityMap.put(activity, activity.getLocalClassName());
            activityCount++;
            logger.d("background moniter--mActivityMap add activity : " + activityCount);
            // inBackground starts false, so the first launch never triggers the check; only a
            // return after the count reached zero does.
            if (inBackground && activityCount == 1) {
                // 从后台切回前台
                checkConnectionOnForeground(activity);
            }
        }
        logger.d("background moniter--activity start : " + activity.getLocalClassName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        if (activityMap.containsKey(activity)) {
            activityMap.remove(activity);
            activityCount--;
            logger.d("background moniter--mActivityMap remove activity : " + activityCount);
            // Keeps the count from going below zero.
            if (activityCount < 0) {
                activityCount = 0;
            }
            // Last started activity stopped: mark background so the next first start checks the
            // connection.
            if(activityCount == 0) {
                inBackground = true;
                logger.d("background moniter--app enter background");
            }
        }
        logger.d("background moniter--activity stop : " + activity.getLocalClassName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * 屏幕是否熄灭或应用处于后台
     */
    @SuppressWarnings("deprecation")
    public boolean isScreenOffOrBackground(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        boolean isScreenOn;
        // isInteractive exists from API 20; older releases use the deprecated isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOn = pm.isInteractive();
        } else {
            isScreenOn = pm.isScreenOn();
        }
        // True if the screen is off or no activity is started, e.g. screen on with count 0 gives
        // true, screen on with count 2 gives false.
        return !isScreenOn || activityCount <= 0;
    }

    /**
     * Returns the first visible fragment in the support manager's list, or null if none is visible
     * or the resumed activity is not a FragmentActivity.
     */
    public Fragment getVisibleFragment() {
        if (resumedActivity == null || resumedActivity.get() == null){
            return null;
        }
        if (resumedActivity.get() instanceof FragmentActivity) {
            FragmentManager fragmentManager = ((FragmentActivity) resumedActivity.get()).getSupportFragmentManager();
            if (fragmentManager.getFragments() != null) {
                for (Fragment fragment : fragmentManager.getFragments()) {
                    if (fragment != null && fragment.isVisible()) {
                        return fragment;
                    }
                }
            }
        }
        return null;
    }

    public Activity getResumedActivity() {
        return resumedActivity != null ? resumedActivity.get() : null;
    }

    /** 从后台切回前台时，检查连接 */
    private void checkConnectionOnForeground(final Activity activity) {
        // Not logged in: returns before clearing inBackground, so the check is tried again on the
        // next return to foreground.
        if (!AuthorityManager.isLogin(AppUtil.getAppContext())) return;
        logger.d("background moniter--check connection after foreground");
        inBackground = false;
        // Waits 500 ms before asking the link state; any exception from the check or reconnect is
        // logged rather than thrown on the main thread.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean connected = LinkManager.getInstance().isConnected();
                    logger.d("background moniter--link connection status: " + connected);
                    if (!connected) {
                        logger.w("background moniter--link disconnected, try to reconnect");
                        LinkManager.getInstance().reconnect();
                    }
                } catch (Exception e) {
                    logger.e("background moniter--check connection error", e);
                }
            }
        }, 500);
    }
}
