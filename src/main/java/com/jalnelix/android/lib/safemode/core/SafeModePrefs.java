/*
 * Persists safe-mode state in two SharedPreferences files. "safe_mode_info" holds the
 * launch-failure count, first-failure timestamp and app version. "safe_mode_config" holds string
 * sets for the white list, black list, app versions, SDK versions and device models. Every write
 * uses commit(), which writes synchronously, so each value is stored before the call returns.
 */
package com.jalnelix.android.lib.safemode.core;

import android.content.SharedPreferences;

import com.jalnelix.android.lib.safemode.WDSafeMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SafeModePrefs {

    private static SharedPreferences getInfoPrefs() {
        // Mode 0 is MODE_PRIVATE.
        return WDSafeMode.getInstance().getApplication().getSharedPreferences("safe_mode_info", 0);
    }

    private static SharedPreferences getConfigPrefs() {
        return WDSafeMode.getInstance().getApplication().getSharedPreferences("safe_mode_config", 0);
    }

    public static void setLaunchFailedCount(int launchFailedCount){
        getInfoPrefs().edit().putInt("launch_failed_count", launchFailedCount).commit();
    }

    public static void setLaunchFailedTimestamp(long timestamp){
        getInfoPrefs().edit().putLong("launch_failed_first_timestamp", timestamp).commit();
    }

    public static void setLaunchFailedAppVersion(String appVersion){
        getInfoPrefs().edit().putString("launch_failed_app_version", appVersion).commit();
    }

    /**
     * Missing values read back as 0, 0 and "" respectively.
     */
    public static int getLaunchFailedCount(){
        return getInfoPrefs().getInt("launch_failed_count", 0);
    }

    public static long getLaunchFailedTimestamp(){
        return getInfoPrefs().getLong("launch_failed_first_timestamp", 0);
    }

    public static String getLaunchFailedAppVersion(){
        return getInfoPrefs().getString("launch_failed_app_version", "");
    }

    /**
     * Each list setter copies into a HashSet, so duplicates collapse and order is lost; a null
     * list throws NullPointerException in the HashSet constructor.
     */
    public static void setWhiteList(ArrayList<String> list){
        getConfigPrefs().edit().putStringSet("config_white_list", new HashSet<>(list)).commit();
    }

    public static void setBlackList(ArrayList<String> list){
        getConfigPrefs().edit().putStringSet("config_black_list", new HashSet<>(list)).commit();
    }

    public static void setAppVersionList(ArrayList<String> list){
        getConfigPrefs().edit().putStringSet("config_app_version", new HashSet<>(list)).commit();
    }

    public static void setSdkVersionList(ArrayList<String> list){
        getConfigPrefs().edit().putStringSet("config_sdk_version", new HashSet<>(list)).commit();
    }

    public static void setDeviceModelList(ArrayList<String> list){
        // The key "config_device_Model", capital M included, must match exactly in the getter and
        // in clearVersionConfig.
        getConfigPrefs().edit().putStringSet("config_device_Model", new HashSet<>(list)).commit();
    }

    /**
     * Each list getter returns null when the key is absent, unlike an empty stored set, and gives
     * element order as the set iterates. It copies into a fresh ArrayList, so callers never modify
     * the set returned by SharedPreferences.
     */
    public static ArrayList<String> getWhiteList(){
        final Set<String> set = getConfigPrefs().getStringSet("config_white_list", null);

        if (set == null){
            return null;
        }

        final String[] array = new String[set.size()];
        set.toArray(array);
        return new ArrayList<>(Arrays.asList(array));
    }

    public static ArrayList<String> getBlackList(){
        final Set<String> set = getConfigPrefs().getStringSet("config_black_list", null);

        if (set == null){
            return null;
        }

        final String[] array = new String[set.size()];
        set.toArray(array);
        return new ArrayList<>(Arrays.asList(array));
    }

    public static ArrayList<String> getAppVersionList(){
        final Set<String> set = getConfigPrefs().getStringSet("config_app_version", null);

        if (set == null){
            return null;
        }

        final String[] array = new String[set.size()];
        set.toArray(array);
        return new ArrayList<>(Arrays.asList(array));
    }

    public static ArrayList<String> getSdkVersionList(){
        final Set<String> set = getConfigPrefs().getStringSet("config_sdk_version", null);

        if (set == null){
            return null;
        }

        final String[] array = new String[set.size()];
        set.toArray(array);
        return new ArrayList<>(Arrays.asList(array));
    }

    public static ArrayList<String> getDeviceModelList(){
        final Set<String> set = getConfigPrefs().getStringSet("config_device_Model", null);

        if (set == null){
            return null;
        }

        final String[] array = new String[set.size()];
        set.toArray(array);
        return new ArrayList<>(Arrays.asList(array));
    }

    /**
     * Only the black list is removed; the white list stays.
     */
    public static void clearBlackList(){
        getConfigPrefs().edit().remove("config_black_list").commit();
    }

    /**
     * Removes the three version keys in three separate commits, so a failure part-way leaves the
     * later keys in place.
     */
    public static void clearVersionConfig(){
        getConfigPrefs().edit().remove("config_sdk_version").commit();
        getConfigPrefs().edit().remove("config_app_version").commit();
        getConfigPrefs().edit().remove("config_device_Model").commit();
    }
}
