package com.jalnelix.login.constants;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The WeChat and QQ app ids of each app, by the short app name WdLogin gives its package.
 */
public class AppIdRegistry {

    private static final Map<String, AppIdEntry> ENTRIES = new ConcurrentHashMap<>();

    public static void register(String appName, AppIdEntry entry) {
        if (appName != null && entry != null) {
            ENTRIES.put(appName, entry);
        }
    }

    public static class AppIdEntry {
        public final String wxAppId;
        public final String qqAppId;

        public AppIdEntry(String wxAppId, String qqAppId) {
            this.wxAppId = wxAppId;
            this.qqAppId = qqAppId;
        }

        /**
         * The ids registered for an app; an app with none registered has no ids.
         */
        public static AppIdEntry get(String appName) {
            AppIdEntry entry = appName == null ? null : ENTRIES.get(appName);
            return entry != null ? entry : new AppIdEntry(null, null);
        }
    }
}
