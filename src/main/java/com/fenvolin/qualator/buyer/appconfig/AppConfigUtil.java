/*
 * Static helpers that read app configuration. Plain and JSON values come from AppConfig by section
 * and key. getString falls back to a default when a value is empty, and getJsonConfig returns null
 * when a section is empty or won't parse. The secure-mode switch and the crash threshold and
 * interval come from the config centre's "wdSafeModeConfig" entry, mapped onto SecureModeBean.
 * Each of these reads one bean field by reflection and falls back to a fixed default when the bean
 * is null or the field can't be read or parsed. isJumpShopEnabled reads one key of the "collect"
 * section.
 */
package com.fenvolin.qualator.buyer.appconfig;

import android.content.Context;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.securelauncher.log.SecureLauncherLog;

import java.io.Serializable;
import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * 配置信息工具
 */
public final class AppConfigUtil {
    private static final Logger logger = LogUtil.getLogger();

    /**
     * key=value型
     * @param key 配置项名称
     * @param defValue 可容错的默认值
     * 获取配置值，如果失败则用默认值
     */
    public static String getString(String section, String key, String defValue){
        // Null and "" both fall back: a value of "" with defValue "x" returns "x".
        String value = getConfigValue(section, key);
        return !TextUtils.isEmpty(value) ? value : defValue;
    }

    public static String getConfigValue(String section, String key){
        return AppConfig.getConfig(section, key);
    }

    /**
     * Same result as getConfigValue under a second name.
     */
    public static String getConfig(String section, String key){
        return getConfigValue(section, key);
    }

    /**
     * Same result as getJsonConfig, including null in the same cases.
     */
    public static JSONObject getConfig(String section){
        return getJsonConfig(section);
    }

    /**
     * JSON格式
     * @param section 配置项名称
     * @return JSONObject 是json格式
     */
    public static JSONObject getJsonConfig(String section){
        // Stays null when the section value is empty or fails to parse. Parse errors are logged
        // rather than thrown, so callers must check for null.
        JSONObject jsonObject = null;
        String value = AppConfig.getSectionValue(section);
        try {
            if(!TextUtils.isEmpty(value)){
                jsonObject = new JSONObject(value);
            }
        } catch (Exception e) {
            logger.error("failed to get config '" + section + "'", e);
        }
        return jsonObject;
    }

    /**
     * @return 安全模式开关，默认为true-开启安全模式
     */
    public static boolean isSecureModeEnabled() {
        // Any failure to read the field leaves the default true. Because enabled is a primitive
        // boolean, field.get never gives null here, and toString yields "true" or "false". A bean
        // whose enabled was never set therefore reads false and turns secure mode off.
        SecureModeBean configCenterSDKBean = com.qualator.configcenter.ConfigCenter.getInstance().getConfig("wdSafeModeConfig", SecureModeBean.class);
        boolean isSecureModeEnabled = true;
        Field field;
        SecureLauncherLog.log("ConfigCenter:secureModeBean->" + configCenterSDKBean);
        if (configCenterSDKBean == null) {
            return isSecureModeEnabled;
        } else {
            SecureLauncherLog.log("ConfigCenter:secureModeBean->" + configCenterSDKBean.toString());
            try {
                field = configCenterSDKBean.getClass().getDeclaredField("enabled");
                field.setAccessible(true);
                isSecureModeEnabled = Boolean.valueOf(field.get(configCenterSDKBean).toString());
                return isSecureModeEnabled;
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return isSecureModeEnabled;

    }


    /**
     * 崩溃次数阈值，默认为5
     */
    public static int getCrashCountThreshold() {
        // crashCountThreshold is a String, so a null value throws NullPointerException and a
        // non-number throws NumberFormatException. Both are caught and 5 is returned. A configured
        // "7" gives 7.
        SecureModeBean configCenterSDKBean = com.qualator.configcenter.ConfigCenter.getInstance().getConfig("wdSafeModeConfig", SecureModeBean.class);
        int crashCountThreshold = 5;
        Field field;
        if (configCenterSDKBean == null) {
            return crashCountThreshold;
        } else {
            SecureLauncherLog.log("ConfigCenter:secureModeBean->" + configCenterSDKBean.toString());
            try {
                field = configCenterSDKBean.getClass().getDeclaredField("crashCountThreshold");
                field.setAccessible(true);
                crashCountThreshold = Integer.parseInt(field.get(configCenterSDKBean).toString());
                return crashCountThreshold;
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException | NullPointerException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return crashCountThreshold;
    }

    /**
     * 崩溃时间间隔默认为24小时
     */
    public static long getCrashTimeInterval() {
        SecureModeBean configCenterSDKBean = com.qualator.configcenter.ConfigCenter.getInstance().getConfig("wdSafeModeConfig", SecureModeBean.class);
        // 24 * 3600 * 1000 = 86,400,000 ms, which fits in an int before it widens to long.
        long crashTimeInterval = 24 * 3600 * 1000;
        Field field;
        if (configCenterSDKBean == null) {
            return crashTimeInterval;
        } else {
            SecureLauncherLog.log("ConfigCenter:secureModeBean->" + configCenterSDKBean.toString());
            try {
                // A configured "3600" becomes 3,600,000 ms. A null or non-numeric value falls back
                // to 24 hours.
                field = configCenterSDKBean.getClass().getDeclaredField("crashTimeInterval");
                field.setAccessible(true);
                // 配置值以秒为单位
                crashTimeInterval = Long.parseLong(field.get(configCenterSDKBean).toString()) * 1000;
                return crashTimeInterval;
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException | NullPointerException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return crashTimeInterval;

    }

    /**
     * JSONField maps the config keys launchFailThreshold, enable and launchFailTimeInterval onto
     * these fields. The threshold and interval stay strings and are parsed by the readers above.
     * Those readers look the fields up by name, so renaming a field quietly sends its reader to
     * the default.
     */
    public static class SecureModeBean implements Serializable
    {
        @JSONField(name = "launchFailThreshold")
        public String crashCountThreshold;
        @JSONField(name = "enable")
        public boolean enabled;
        @JSONField(name = "launchFailTimeInterval")
        public String crashTimeInterval;

        @Override
        public String toString()
        {
            return "SecureModeBean{crashCountThreshold=" + this.crashCountThreshold + ", enabled=" + this.enabled + ", crashTimeInterval=" + this.crashTimeInterval + '}';
        }


    }

    /**
     * Whether a collected shop's row opens the shop (true, unless the config centre's "collect"
     * section sets jumpShop to 0) or its owner's profile.
     */
    public static boolean isJumpShopEnabled(Context context) {
        // Only the exact string "0" turns this off. A null value or any other string keeps it on.
        return !"0".equals(getConfigValue("collect", "jumpShop"));
    }
}
