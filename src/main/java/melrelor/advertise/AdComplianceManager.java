/*
 * Keeps the user's personalized-recommendation choice in private SharedPreferences, where it
 * defaults to on, and pushes it into the ad SDK in two stages. The personalized-advertising switch
 * is set before the SDK starts, and the programmatic-recommendation switch is set only after init
 * has succeeded. When the user is logged in, a server flag fetched through a Thor call overrides
 * the stored value. Otherwise a login broadcast receiver, registered once, repeats the fetch after
 * login. The init lifecycle calls set the sdkInitializing and sdkInitialized flags, and a
 * privacy-view request waits in a pending flag until the SDK is initialized and a live top
 * activity exists.
 */
package melrelor.advertise;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.login.AuthorityManager;
import com.jalnelix.android.lib.protocol.thor.ThorBuilder;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.login.constants.LoginConstants;
import com.windmill.sdk.WindMillAd;

import java.util.Map;

/**
 * 管理 ToBid 广告个性化推荐合规状态。
 */
public final class AdComplianceManager {
    public static final String ACTION_AD_COMPLIANCE = "com.fenvolin.qualator.buyer.AD_COMPLIANCE";
    public static final String KEY_OPERATION = "operation";
    public static final String KEY_UPDATE_RECOMMENDATION = "update_recommendation";
    public static final String KEY_OPEN_PRIVACY = "open_privacy";
    public static final String KEY_ENABLED = "enabled";
    private static final String LOG_TAG = "AdComplianceManager";
    private static final String PREFS_NAME = "tobid_ad_compliance";
    private static final String KEY_PERSONALIZED_RECOMMENDATION_ENABLED = "personalized_recommendation_enabled";
    /**
     * Main-looper handler, so openPrivacyViewIfReady runs on the UI thread whichever thread called
     * requestPrivacyView or markSdkInitSucceeded.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private static volatile boolean sdkInitializing;
    private static volatile boolean sdkInitialized;
    /**
     * Not volatile; writes and the consuming read-and-clear happen under the class monitor.
     */
    private static boolean privacyViewPending;
    private static volatile boolean loginReceiverRegistered;

    private AdComplianceManager() {
    }

    /**
     * Returns true when nothing has been stored yet, so a fresh install starts with recommendation
     * enabled.
     */
    public static boolean isPersonalizedRecommendationEnabled(Context context) {
        boolean enabled = getPreferences(context).getBoolean(KEY_PERSONALIZED_RECOMMENDATION_ENABLED, true);
        logMessage("read persisted recommendation setting, enabled=" + enabled);
        return enabled;
    }

    /**
     * The write uses apply(), so it is queued asynchronously. The SDK switches below take the new
     * value at once either way.
     */
    public static void setPersonalizedRecommendation(Context context, boolean enabled) {
        getPreferences(context).edit()
                .putBoolean(KEY_PERSONALIZED_RECOMMENDATION_ENABLED, enabled)
                .apply();
        logMessage("update recommendation setting, enabled=" + enabled + ", sdkInitialized=" + sdkInitialized);

        WindMillAd.sharedAds().setPersonalizedAdvertisingOn(enabled);
        logMessage("applied personalized advertising setting, enabled=" + enabled);
        // Before init, only the stored value changes here. restoreProgrammaticRecommendation later
        // reads that stored value and applies it once init succeeds.
        if (sdkInitialized) {
            WindMillAd.sharedAds().setProgrammaticRecommendOn(enabled);
            logMessage("applied programmatic recommendation setting, enabled=" + enabled);
        } else {
            logMessage("defer programmatic recommendation setting until SDK initialized");
        }
    }

    /**
     * 在 SDK 初始化前恢复媒体侧个性化推荐设置。
     */
    public static void restorePersonalizedAdvertising(Context context, WindMillAd windMillAd) {
        boolean enabled = isPersonalizedRecommendationEnabled(context);
        windMillAd.setPersonalizedAdvertisingOn(enabled);
        logMessage("restored personalized advertising setting before SDK init, enabled=" + enabled);
    }

    /**
     * 启动时向服务端读取推荐开关，用户已登录则直接套用，否则监听登录态。
     */
    public static void refreshRecommendationFromServer(Context context) {
        // Logged out means no request is sent. The receiver repeats this method after a login
        // broadcast.
        if (!AuthorityManager.isLogin(context)) {
            logMessage("skip server recommendation flag: user is not logged in");
            registerLoginReceiver(context);
            return;
        }

        logMessage("request server recommendation flag");
        ThorBuilder thorBuilder = ThorBuilder.newThorBuilder()
                .setScope("ares")
                .setName("config.getVisibleFlag")
                .setVersion("1.0")
                .setCallbackOnUI(false);
        ThorManager.getInstance().executeAPIAsync(thorBuilder, new ThorCallback() {
            @Override
            public void onSuccess(ThorStatus status, Object result) {
                Map<?, ?> resultMap = (Map<?, ?>) result;
                Boolean personalAdRecommendOff = findBooleanValue(resultMap, "personalAdRecommendOff");
                // A null result, a non-map result or a response without a Boolean under the key
                // all end here, and the stored setting stays unchanged.
                if (personalAdRecommendOff == null) {
                    logMessage("server recommendation flag missing");
                    return;
                }
                // The server field is negative. personalAdRecommendOff=true gives enabled=false,
                // and false gives enabled=true.
                boolean enabled = !personalAdRecommendOff;
                setPersonalizedRecommendation(context, enabled);
                logMessage("server recommendation flag applied, enabled=" + enabled);
            }

            @Override
            public void onFailure(ThorException exception) {
                logMessage("server recommendation flag request failed: " + exception.getMessage());
            }
        });
    }

    /**
     * Double-checked so concurrent callers register at most one receiver. It is registered on the
     * application context and stays there, so each later login broadcast triggers another refresh.
     */
    private static void registerLoginReceiver(Context context) {
        if (loginReceiverRegistered) {
            return;
        }
        synchronized (AdComplianceManager.class) {
            if (loginReceiverRegistered) {
                return;
            }
            IntentFilter filter = new IntentFilter(LoginConstants.ACTION_LOGIN_OR_REGISTER);
            context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context receiverContext, Intent intent) {
                    if (LoginConstants.ACTION_LOGIN_OR_REGISTER.equals(intent.getAction())
                            && AuthorityManager.isLogin(receiverContext)) {
                        refreshRecommendationFromServer(receiverContext);
                    }
                }
            }, filter);
            loginReceiverRegistered = true;
            logMessage("registered login receiver for recommendation refresh");
        }
    }

    /**
     * Depth-first search. The key is checked in this map first, then each value is searched
     * recursively in the map's iteration order, and the first Boolean found is returned. For
     * {"data":{"personalAdRecommendOff":true}} the top level lacks the key, so the search recurses
     * into "data" and returns true. A non-Boolean under the key, such as the string "true", is
     * skipped. Values that are not maps, lists included, end the search on that branch.
     */
    private static Boolean findBooleanValue(Object value, String key) {
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            Object direct = map.get(key);
            if (direct instanceof Boolean) {
                return (Boolean) direct;
            }
            for (Object child : map.values()) {
                Boolean childValue = findBooleanValue(child, key);
                if (childValue != null) {
                    return childValue;
                }
            }
        }
        return null;
    }

    /**
     * SDK 初始化完成后恢复程序化推荐设置。
     */
    public static void restoreProgrammaticRecommendation(Context context, WindMillAd windMillAd) {
        boolean enabled = isPersonalizedRecommendationEnabled(context);
        windMillAd.setProgrammaticRecommendOn(enabled);
        logMessage("restored programmatic recommendation setting after SDK init, enabled=" + enabled);
    }

    /**
     * The flag is set before the post. If the SDK is not ready yet, the request stays pending and
     * the post from markSdkInitSucceeded opens it later.
     */
    public static void requestPrivacyView() {
        synchronized (AdComplianceManager.class) {
            privacyViewPending = true;
        }
        logMessage("privacy view requested, sdkInitialized=" + sdkInitialized);
        MAIN_HANDLER.post(() -> openPrivacyViewIfReady());
    }

    public static boolean isSdkInitializing() {
        return sdkInitializing;
    }

    public static void markSdkInitStarted() {
        sdkInitializing = true;
        logMessage("SDK initialization started");
    }

    public static void markSdkInitSucceeded() {
        sdkInitializing = false;
        sdkInitialized = true;
        logMessage("SDK initialization succeeded, privacyViewPending=" + privacyViewPending);
        MAIN_HANDLER.post(() -> openPrivacyViewIfReady());
    }

    /**
     * privacyViewPending is left as it is, so a request survives a failed init and is served by a
     * later success.
     */
    public static void markSdkInitFailed() {
        sdkInitializing = false;
        sdkInitialized = false;
        logMessage("SDK initialization failed, privacyViewPending=" + privacyViewPending);
    }

    /**
     * Readiness is checked before the pending flag is consumed, so a deferred request is kept.
     * Nothing here posts it again when no activity is available.
     */
    private static void openPrivacyViewIfReady() {
        if (!sdkInitialized) {
            logMessage("privacy view deferred: SDK is not initialized");
            return;
        }
        Activity activity = AppUtil.getTopActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            logMessage("privacy view deferred: no available top activity");
            return;
        }

        // Clearing under the lock makes sure that when both posted runs arrive, only one of them
        // opens the view.
        synchronized (AdComplianceManager.class) {
            if (!privacyViewPending) {
                return;
            }
            privacyViewPending = false;
        }
        logMessage("opening privacy view, activity=" + activity.getClass().getSimpleName());
        WindMillAd.sharedAds().openPrivacyView(activity);
    }

    /**
     * Each message goes to both logcat and the app Logger under the same tag.
     */
    private static void logMessage(String message) {
        Log.d(LOG_TAG, message);
        Logger.getLogger(LOG_TAG).d(message);
    }

    /**
     * Uses the application context so no Activity is held by the preferences lookup.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
