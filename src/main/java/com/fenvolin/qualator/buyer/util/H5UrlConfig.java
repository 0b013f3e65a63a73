package com.fenvolin.qualator.buyer.util;

import android.content.Context;

import com.fenvolin.qualator.buyer.appconfig.AppConfigUtil;

/**
 * Web page addresses the config center hands out, by section and key (such as staticUrl/djPayUrl).
 */
public class H5UrlConfig {

    private H5UrlConfig() {
    }

    /** The address, or "" when the config has none. */
    public static String getUrl(Context context, String section, String key) {
        String url = AppConfigUtil.getConfigValue(section, key);
        return url == null ? "" : url;
    }
}
