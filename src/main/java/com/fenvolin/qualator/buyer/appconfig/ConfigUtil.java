/*
 * Wraps ConfigAgent lookups in three helpers: one returns a default when the value is empty, one
 * returns the raw text for a single key, and one parses the text for a single key into a
 * JSONObject.
 */
package com.fenvolin.qualator.buyer.appconfig;

import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.util.LogUtil;

import org.json.JSONObject;

public final class ConfigUtil {

    private final static Logger logger = LogUtil.getLogger();

    private ConfigUtil() {}

    public static String getConfig(String configCategory, String configTitle, String defaultValue) {
        String value = getConfig(configCategory, configTitle);
        // TextUtils.isEmpty treats null and "" the same, so a missing key and an empty value both
        // return defaultValue.
        if(TextUtils.isEmpty(value)){
            return defaultValue;
        }
        return value;
    }

    public static String getConfig(String configCategory, String configTitle) {
        return ConfigAgent.getConfigParams(configCategory, configTitle);
    }

    public static String getConfigPay(String configTitle) {
        return ConfigAgent.getConfigParams(configTitle);
    }
    
    /**
     * Returns null when the value is empty and also when it is not valid JSON; parse failures are
     * logged with the key and are not thrown.
     */
    public static JSONObject getConfig(String configTitle) {
        String configString = ConfigAgent.getConfigParams(configTitle);
        try {
            if (!TextUtils.isEmpty(configString)) {
                return new JSONObject(configString);
            }
        } catch (Exception e) {
            logger.e("failed to get config '" + configTitle + "'", e);
        }
        return null;
    }

}
