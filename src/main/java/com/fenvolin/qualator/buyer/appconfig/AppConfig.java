package com.fenvolin.qualator.buyer.appconfig;

import android.text.TextUtils;

import com.qualator.configcenter.ConfigCenter;

import org.json.JSONObject;

/**
 * The app's remote configuration as the config center keeps it: each section is a value (often
 * a JSON object) stored under the section's name.
 */
public final class AppConfig {

    private AppConfig() {
    }

    /**
     * The raw value of a section; null when there is none.
     */
    public static String getSectionValue(String section) {
        if (TextUtils.isEmpty(section)) {
            return null;
        }
        try {
            return ConfigCenter.getInstance().getConfigSync(section, String.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getConfig(String section) {
        return getSectionValue(section);
    }

    public static String getValue(String section) {
        return getSectionValue(section);
    }

    public static String getString(String section) {
        return getSectionValue(section);
    }

    /**
     * One key of a JSON-object section, as text; null when the section or the key is missing.
     */
    public static String getConfig(String section, String key) {
        JSONObject json = getConfigJson(section);
        if (json == null || key == null || !json.has(key)) {
            return null;
        }
        Object value = json.opt(key);
        return value == null || value == JSONObject.NULL ? null : String.valueOf(value);
    }

    /**
     * The section as a JSON object; null when it is missing or not an object.
     */
    public static JSONObject getConfigJson(String section) {
        String value = getSectionValue(section);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return new JSONObject(value);
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject getJsonConfig(String section) {
        return getConfigJson(section);
    }

    public static JSONObject getJSONConfig(String section) {
        return getConfigJson(section);
    }

    public static JSONObject getConfigObject(String section) {
        return getConfigJson(section);
    }
}
