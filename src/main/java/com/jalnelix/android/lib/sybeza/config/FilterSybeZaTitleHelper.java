/*
 * Keeps the latest filterSybeZaTitle config, an enable flag plus a regex, in a singleton created
 * through a holder class. init() first reads the stored value synchronously from ConfigCenter,
 * then registers a listener so later pushes for the same key replace it. Callers read the result
 * through getFilterSybeZaTitle, which returns null until a non-empty config has parsed.
 */
package com.jalnelix.android.lib.sybeza.config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.qualator.configcenter.ConfigCenter;

import java.io.Serializable;

/**
 * app标题过滤，避免出现某些字符
 */
public class FilterSybeZaTitleHelper {

    public static String CONFIG_NAME = "filterSybeZaTitle";

    public FilterSybeZaTitle filterSybeZaTitle;

    private FilterSybeZaTitleHelper() {
    }

    private static class Holder {
        private final static FilterSybeZaTitleHelper instance = new FilterSybeZaTitleHelper();
    }

    public static FilterSybeZaTitleHelper getInstance() {
        return Holder.instance;
    }

    /**
     * The listener is registered only in init(), so without that call the value is never loaded or
     * refreshed.
     */
    private ConfigCenter.OnConfigChangedListener changedListener = new ConfigCenter.OnConfigChangedListener() {
        @Override
        public void configChanged(String key, Object value) {
            // Only String values for this key are parsed; values of any other type are ignored.
            if (CONFIG_NAME.equals(key) && value instanceof String) {
                updateConfig((String) value);
            }
        }
    };

    public void init() {
        updateConfig(null);
        ConfigCenter.getInstance().addConfigChangedListener(CONFIG_NAME, changedListener);
    }

    public FilterSybeZaTitle getFilterSybeZaTitle() {
        return filterSybeZaTitle;
    }

    private void updateConfig(String config) {
        // An empty or null argument falls back to a synchronous ConfigCenter read, which is how
        // init() loads the stored value by passing null.
        if (TextUtils.isEmpty(config)) {
            config = ConfigCenter.getInstance().getConfigSync(AppUtil.getAppContext(), CONFIG_NAME, String.class);
        }
        try {
            if (TextUtils.isEmpty(config)) {
                return;
            }
            // A failed parse leaves the previous value in place; until a non-empty config parses,
            // filterSybeZaTitle stays null.
            this.filterSybeZaTitle = JSON.parseObject(config, FilterSybeZaTitle.class);
        } catch (Exception e) {
            // 不能影响别的，忽略处理
        }
    }


    public static class FilterSybeZaTitle implements Serializable {
        public boolean enable;
        public String regex;
    }
}
