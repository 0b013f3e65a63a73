package com.jalnelix.android.lib.msg;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's notification switches (sound, vibration, lights; all on by default), stored in the
 * "notification_config" preferences, and the Notification defaults they give.
 */
public final class NotificationConfig {

    private static final String PREFS = "notification_config";
    private static final String KEY_SOUND = "sound";
    private static final String KEY_VIBRATE = "vibrate";
    private static final String KEY_LIGHTS = "lights";

    private static final NotificationConfig INSTANCE = new NotificationConfig();

    private NotificationConfig() {
    }

    public static NotificationConfig getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public boolean isSoundEnabled(Context context) {
        return context == null || prefs(context).getBoolean(KEY_SOUND, true);
    }

    public void setSoundEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_SOUND, enabled).apply();
    }

    public boolean isVibrateEnabled(Context context) {
        return context == null || prefs(context).getBoolean(KEY_VIBRATE, true);
    }

    public void setVibrateEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_VIBRATE, enabled).apply();
    }

    public boolean isLightsEnabled(Context context) {
        return context == null || prefs(context).getBoolean(KEY_LIGHTS, true);
    }

    public void setLightsEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_LIGHTS, enabled).apply();
    }

    /** Notification.DEFAULT_SOUND / _VIBRATE / _LIGHTS for the switches that are on. */
    public int getNotificationDefaults(Context context) {
        int defaults = 0;
        if (isSoundEnabled(context)) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (isVibrateEnabled(context)) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (isLightsEnabled(context)) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        return defaults;
    }
}
