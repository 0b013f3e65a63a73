/*
 * Stores the IM notification toggles (in-app pop banner, sound, vibration) in the Mercury
 * SharedPreferences file and mirrors each change into the matching static flag on IMChatConfig.
 * Each open or close method sets the flag first and then saves the preference with apply, which
 * writes asynchronously. Each query reads the preference and defaults to enabled.
 * getNotifyDefaults turns the sound and vibration settings into Notification default flags. The
 * preferences object is fetched on first use and then reused, whatever Context later calls pass.
 */
package com.jalnelix.android.wdb.im.extent;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;

import com.fenvolin.lib.im.IMChatConfig;
import com.fenvolin.lib.storage.StorageManager;

/**
 * 通知相关的配置(弹窗、声音、振动)的sharedpreferences管理
 *
 */
public class IMNotifySetting {

    private static final String ENABLE_POP = "enable_pop";
    private static final String ENABLE_SOUND = "enable_sound";
    private static final String ENABLE_VIBRATOR = "enable_vibrator";

    private SharedPreferences mSharedPreferences;

    private IMNotifySetting() {
    }

    public static final IMNotifySetting getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Cached after the first call, so the Context given on first use decides which preferences
     * object every later call gets.
     */
    private SharedPreferences getSharedPreferences(Context context) {
        if (mSharedPreferences != null) {
            return mSharedPreferences;
        }
        StorageManager storageManager = StorageManager.getInstance();
        mSharedPreferences = storageManager.getSharedPreferences(context, "Mercury", Context.MODE_PRIVATE, true);
        return mSharedPreferences;
    }

    /**
     * 关闭顶部通知条通知
     */
    public void closePop(Context context) {
        // Only the static flag and the stored value change here; nothing in this class copies the
        // stored value back into IMChatConfig.
        IMChatConfig.mInnerNotify = false;
        getSharedPreferences(context).edit().putBoolean(ENABLE_POP, false).apply();
    }

    /**
     * 开启顶部通知条通知
     */
    public void openPop(Context context) {
        IMChatConfig.mInnerNotify = true;
        getSharedPreferences(context).edit().putBoolean(ENABLE_POP, true).apply();
    }

    /**
     * 当前是否开启顶部通知条通知
     */
    public boolean enablePop(Context context) {
        // Returns true when nothing has been stored, so pops count as on until closePop runs.
        return getSharedPreferences(context).getBoolean(ENABLE_POP, true);
    }

    /**
     * 关闭通知声音
     */
    public void closeSound(Context context) {
        IMChatConfig.mInnerNotificationSound = false;
        getSharedPreferences(context).edit().putBoolean(ENABLE_SOUND, false).apply();
    }

    public void openSound(Context context) {
        IMChatConfig.mInnerNotificationSound = true;
        getSharedPreferences(context).edit().putBoolean(ENABLE_SOUND, true).apply();
    }

    public boolean isSoundEnable(Context context) {
        return getSharedPreferences(context).getBoolean(ENABLE_SOUND, true);
    }

    public void closeVibrator(Context context) {
        IMChatConfig.mInnerNotificationVibrator = false;
        getSharedPreferences(context).edit().putBoolean(ENABLE_VIBRATOR, false).apply();
    }

    public void openVibrator(Context context) {
        IMChatConfig.mInnerNotificationVibrator = true;
        getSharedPreferences(context).edit().putBoolean(ENABLE_VIBRATOR, true).apply();
    }

    public boolean isVibratorEnable(Context context) {
        return getSharedPreferences(context).getBoolean(ENABLE_VIBRATOR, true);
    }

    public int getNotifyDefaults(Context context) {
        // Sound on and vibration off gives DEFAULT_SOUND alone. Both off gives 0, so no default
        // sound or vibration is requested.
        int defaults = 0;
        boolean enableSound = isSoundEnable(context);
        boolean enableVibrator = isVibratorEnable(context);
        if (enableSound) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (enableVibrator) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        return defaults;
    }

    /**
     * The JVM initializes this holder, and so creates INSTANCE once, on the first getInstance
     * call.
     */
    private static final class InstanceHolder {

        public static final IMNotifySetting INSTANCE = new IMNotifySetting();
    }

}
