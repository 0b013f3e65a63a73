/*
 * Records safe-mode events in a private SharedPreferences file, with one string set for each event
 * kind: launch crash, first-level safe mode, second-level safe mode, plugin repair and dynamic
 * repair. Each add method reads the stored set for its key, copies it, adds a timestamp-prefixed
 * entry and commits it. The get methods return the stored sets, and clearAll wipes the whole file.
 * Every access reaches the preferences through the application held by WDSafeMode.getInstance(),
 * so that application must be available first. AnalyzerCallback declares one receiver method per
 * event kind.
 */
package com.jalnelix.android.lib.safemode.analyze;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalnelix.android.lib.safemode.WDSafeMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 *
 * 安全模式记录：
 *      1、启动闪退
 *      2、第一级安全模式
 *      3、第二级安全模式
 *      4、动态修复
 *      5、插件修复
 *      用于记录在什么时刻，安全模式处理了什么事情，属于那个阶段。
 *      上报后全部清空。
 *
 */
public class SafeModeAnalyzer {
    /**
     * The file is shared by all five keys, so clearAll removes every kind of record at once.
     */
    public static final String preferencesName = "safe_mode_analyze";

    /**
     * Each key holds a string set, and each entry in a set is one timestamped record.
     */
    private static final String launchFailedKey = "launch_failed";
    private static final String firstLevelSafeModeKey = "trigger_first_level_safe_mode";
    private static final String secondLevelSafeModeKey = "trigger_second_level_safe_mode";
    private static final String pluginRepairKey = "trigger_plugin_repair";
    private static final String dynamicRepairKey = "trigger_dynamic_repair";

    /**
     * SimpleDateFormat is not thread-safe, so each thread lazily gets its own instance through
     * ThreadLocal.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };

    public interface AnalyzerCallback {
        /**
         * 启动闪退记录
         */
        public void launchFailed(String content);

        /**
         * 第一级安全模式记录
         */
        public void triggerFirstLevelSafeMode(String content);

        /**
         * 第二级安全模式记录
         */
        public void triggerSecondLevelSafeMode(String content);

        /**
         * 插件修复记录
         */
        public void triggerPluginRepair(String content);

        /**
         * 动态修复记录
         */
        public void triggerDynamicRepair(String content);


    }

    /**
     * The preferences are not cached, so each call looks them up again through the application
     * instance.
     */
    private static SharedPreferences getPreferences() {
        return WDSafeMode.getInstance().getApplication().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    public static void addLaunchFailed(String content) {
        // A null default lets the code tell an absent key apart from a stored empty set. In both
        // cases it ends up with a new mutable HashSet.
        Set<String> cacheSet = getPreferences().getStringSet(launchFailedKey, null);
        if (cacheSet == null) {
            cacheSet = new HashSet<>();
        } else {
            // 返回的集合不能直接修改，复制一份
            cacheSet = new HashSet<>(cacheSet);
        }

        // Records live in a Set, so two calls with the same content in the same second produce the
        // same string and leave only one entry.
        cacheSet.add(createRecordPrefix() + content);

        // commit writes synchronously and returns only after the write finishes, unlike the apply
        // used in clearAll.
        getPreferences().edit().putStringSet(launchFailedKey, cacheSet).commit();
    }

    public static void addFirstLevelSafeMode(String content) {
        Set<String> cacheSet = getPreferences().getStringSet(firstLevelSafeModeKey, null);
        if (cacheSet == null) {
            cacheSet = new HashSet<>();
        } else {
            cacheSet = new HashSet<>(cacheSet);
        }

        cacheSet.add(createRecordPrefix() + content);

        getPreferences().edit().putStringSet(firstLevelSafeModeKey, cacheSet).commit();
    }

    public static void addSecondLevelSafeMode(String content) {
        Set<String> cacheSet = getPreferences().getStringSet(secondLevelSafeModeKey, null);
        if (cacheSet == null) {
            cacheSet = new HashSet<>();
        } else {
            cacheSet = new HashSet<>(cacheSet);
        }

        cacheSet.add(createRecordPrefix() + content);

        getPreferences().edit().putStringSet(secondLevelSafeModeKey, cacheSet).commit();
    }

    public static void addPluginRepair(String content) {
        Set<String> cacheSet = getPreferences().getStringSet(pluginRepairKey, null);
        if (cacheSet == null) {
            cacheSet = new HashSet<>();
        } else {
            cacheSet = new HashSet<>(cacheSet);
        }

        cacheSet.add(createRecordPrefix() + content);

        getPreferences().edit().putStringSet(pluginRepairKey, cacheSet).commit();
    }

    public static void addDynamicRepair(String content) {
        Set<String> cacheSet = getPreferences().getStringSet(dynamicRepairKey, null);
        if (cacheSet == null) {
            cacheSet = new HashSet<>();
        } else {
            cacheSet = new HashSet<>(cacheSet);
        }

        cacheSet.add(createRecordPrefix() + content);

        getPreferences().edit().putStringSet(dynamicRepairKey, cacheSet).commit();
    }

    /**
     * Returns null when nothing has been recorded for this kind, or after clearAll. Callers must
     * null-check the result and should not modify the returned set.
     */
    public static Set<String> getLaunchFailed() {
        return getPreferences().getStringSet(launchFailedKey, null);
    }

    public static Set<String> getFirstLevelSafeMode() {
        return getPreferences().getStringSet(firstLevelSafeModeKey, null);
    }

    public static Set<String> getSecondLevelSafeMode() {
        return getPreferences().getStringSet(secondLevelSafeModeKey, null);
    }

    public static Set<String> getPluginRepair() {
        return getPreferences().getStringSet(pluginRepairKey, null);
    }

    public static Set<String> getDynamicRepair() {
        return getPreferences().getStringSet(dynamicRepairKey, null);
    }

    /**
     * apply is asynchronous, so a read right after this call sees the cleared in-memory state even
     * before the disk write completes.
     */
    public static void clearAll() {
        getPreferences().edit().clear().apply();
    }

    /**
     * Builds "yyyy-MM-dd HH:mm:ss" in the default time zone followed by "——>", so a record reads
     * as the timestamp, the arrow and then the content.
     */
    private static String createRecordPrefix() {
        return dateFormat.get().format(new Date(System.currentTimeMillis())) + "——>";
    }

}
