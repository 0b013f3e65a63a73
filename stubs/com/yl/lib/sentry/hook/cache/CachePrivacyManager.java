// Stand-in for the privacy sentry library (com.yl.lib): caches a guarded value in memory and on disk.
package com.yl.lib.sentry.hook.cache;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.yl.lib.sentry.hook.PrivacySentry;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.functions.Function0;

public class CachePrivacyManager {
    public static final class Manager {
        private static final String PREFS = "privacy_sentry_cache";
        private static final ConcurrentHashMap<String, String> MEMORY = new ConcurrentHashMap<>();

        /** The cached value under key, else the loader's value (kept when it is not the default). */
        public static String loadWithDiskCache(String key, String methodDocumentDesc, String defaultValue,
                                               Function0<String> loader) {
            String value = MEMORY.get(key);
            if (value != null) {
                return value;
            }
            SharedPreferences sp = prefs();
            if (sp != null && sp.contains(key)) {
                value = sp.getString(key, defaultValue);
                if (value != null) {
                    MEMORY.put(key, value);
                    return value;
                }
            }
            value = loader.invoke();
            if (value == null) {
                return defaultValue;
            }
            if (!value.equals(defaultValue)) {
                MEMORY.put(key, value);
                if (sp != null) {
                    sp.edit().putString(key, value).apply();
                }
            }
            return value;
        }

        /** Forgets the values held in memory; the disk copies stay. */
        public static void clearMemory() {
            MEMORY.clear();
        }

        private static SharedPreferences prefs() {
            Application app = PrivacySentry.Privacy.getContext();
            return app == null ? null : app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        }
    }
}
