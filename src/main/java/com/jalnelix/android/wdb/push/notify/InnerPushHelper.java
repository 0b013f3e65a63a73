/*
 * Decides whether an incoming push payload is shown as an in-app banner over the current activity,
 * or held for later when the top activity is on an ignore list. The first call to tryShowPush
 * registers activity lifecycle callbacks and, while the enable flag is unset, reads the remote
 * "PushConfig" value and subscribes to its changes. Every show attempt goes through tryShowBar,
 * which either queues the push or posts the banner to the main thread with a listener that keeps
 * isShowing current. When a non-ignored activity resumes and no banner is visible, the queued
 * pushes are shown on it and the queue is cleared. All state is static and shared by these paths.
 */
package com.jalnelix.android.wdb.push.notify;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.fenvolin.Globals;
import com.jalnelix.android.lib.ut.core.manager.AppStatusManager;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FastJsonUtil;
import com.jalnelix.android.wdb.push.PushData;
import com.qualator.configcenter.ConfigCenter;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class InnerPushHelper {

    /**
     * Null means the config has not been read yet, which makes tryShowPush read it and subscribe
     * to changes; only true lets pushes through.
     */
    private static Boolean innerPushEnabled;
    /**
     * Set on the first call so lifecycle callbacks are registered at most once through this path.
     */
    private static Boolean initialized = false;
    /**
     * Set from tryShowBar's result when a push arrives, and from the banner listener's onShown and
     * onDismissed.
     */
    private static Boolean isShowing = false;

    /**
     * Pushes that arrived while an ignored activity was on top; onActivityResumed shows them and
     * then clears the list.
     */
    private static ArrayList<PushData> pendingPushes = new ArrayList<PushData>();

    /**
     * Fully qualified class names of activities that must not host a banner; compared with
     * activity.getClass().getName().
     */
    private static ArrayList<String> ignoredActivities = new ArrayList<String>();
    /**
     * Bound to the main looper, so banner views are attached on the UI thread whatever thread
     * tryShowPush runs on.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns true when the push was taken here (posted, queued, or dropped because a banner is
     * already up) and false when it is not shown: null context, feature off, app in background, or
     * no top activity. A queued push still returns true, with isShowing left false.
     */
    public static boolean tryShowPush(final Context context, String pushJson) {
        if (context == null) {
            return false;
        }

        if (!initialized) {
            initialized = true;
            registerLifecycleCallbacks();
        }

        if (innerPushEnabled == null) {
            loadPushConfig(ConfigCenter.getInstance().getConfigSync(Globals.getApplication(), "PushConfig", String.class));
            ConfigCenter.getInstance().addConfigChangedListener(Globals.getApplication(), "PushConfig", (key, value) -> {
                InnerPushHelper.onConfigChanged(key, value);
            });
        }
        if (innerPushEnabled == null || !innerPushEnabled) {
            return false;
        }
        // A push arriving while a banner is visible is reported as handled but is neither shown
        // nor queued.
        if (isShowing) {
            return true;
        }
        if (AppStatusManager.getInstance().isApplicationBackground()) {
            return false;
        }

        Activity activity = AppUtil.getTopActivity();
        if (activity == null) {
            return false;
        }

        // The raw JSON is bound alongside the parsed data because the banner reports clicks with
        // the original string.
        PushData pushData = FastJsonUtil.fromJson(pushJson, PushData.class);
        // isShowing turns true when the show is posted, before onShown runs, so a push arriving in
        // that gap is also treated as already showing.
        isShowing = tryShowBar(InnerPushMessageBar.create(activity).bind(pushData, pushJson), activity, pushData);

        return true;
    }

    /**
     * Values from the change listener are cast to String and parsed the same way as the initial
     * synchronous read.
     */
    private static void onConfigChanged(String key, Object value) {
        loadPushConfig((String) value);
    }

    private static void registerLifecycleCallbacks() {
        String splashActivityName = "com.fenvolin.qualator.buyer.activity.SplashActivity";
        ignoredActivities.add(splashActivityName);

        Globals.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Pushes queued while an ignored activity was on top are shown on the next regular one
                if (ignoredActivities.contains(activity.getClass().getName())) {
                    return;
                }

                // Queued pushes are replayed only when no banner is up.
                if (isShowing) {
                    return;
                }
                try {
                    if (!pendingPushes.isEmpty()) {
                        // Each queued push gets its own banner; the payload JSON is rebuilt from
                        // PushData because the raw string was not kept.
                        for (PushData pushData : pendingPushes) {
                            tryShowBar(InnerPushMessageBar.create(activity).bind(pushData, FastJsonUtil.toJson(pushData)), activity, pushData);
                        }
                        // The clear is reached only after every entry is handed on; if iteration
                        // throws, the list is kept for a later resume.
                        pendingPushes.clear();
                    }
                } catch (ConcurrentModificationException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

            @Override
            public void onActivityPreCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityPreStarted(Activity activity) {

            }

            @Override
            public void onActivityPostStarted(Activity activity) {

            }

            @Override
            public void onActivityPreResumed(Activity activity) {

            }

            @Override
            public void onActivityPostResumed(Activity activity) {

            }

            @Override
            public void onActivityPrePaused(Activity activity) {

            }

            @Override
            public void onActivityPostPaused(Activity activity) {

            }

            @Override
            public void onActivityPreStopped(Activity activity) {

            }

            @Override
            public void onActivityPostStopped(Activity activity) {

            }

            @Override
            public void onActivityPreSaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityPostSaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityPreDestroyed(Activity activity) {

            }

            @Override
            public void onActivityPostDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Null or empty config turns the feature off; otherwise the "InnerPush" field sets the flag,
     * and if parsing throws the previous value stays.
     */
    private static void loadPushConfig(String value) {
        if (TextUtils.isEmpty(value)) {
            innerPushEnabled = false;
            return;
        }

        try {
            JSONObject jsonObject = JSONObject.parseObject(value);
            innerPushEnabled = jsonObject.getBoolean("InnerPush");

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true only when a show was posted; for an ignored activity the push is queued instead
     * and no bar is used.
     */
    private static boolean tryShowBar(InnerPushMessageBar bar, Activity activity, PushData pushData) {
        if (ignoredActivities.contains(activity.getClass().getName())) {
            pendingPushes.add(pushData);
            return false;
        } else {
            // The listener ties isShowing to the banner itself: true after it attaches, false when
            // dismiss runs.
            bar.setListener(new PushNotifyListener() {
                @Override
                public void onShown(PushData pushData) {
                    Log.i("yl_test", "离线push展示成功");
                    isShowing = true;
                }

                @Override
                public void onDismissed(PushData pushData) {
                    Log.i("yl_test", "离线push展示消失了");
                    isShowing = false;
                }
            });
            // Posting defers the attach to the main thread's queue, so the view is added after
            // this method returns.
            mainHandler.post(() -> {
                showBar(bar, activity);
            });
            return true;
        }
    }

    private static void showBar(InnerPushMessageBar bar, Activity activity) {
        bar.show(activity);
    }
}
