package com.fenvolin.lib.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the app's preference files, keeping each one opened with caching on for later callers.
 */
public final class StorageManager {
    private static final StorageManager INSTANCE = new StorageManager();

    private final Map<String, SharedPreferences> cache = new HashMap<>();

    private StorageManager() {
    }

    public static StorageManager getInstance() {
        return INSTANCE;
    }

    /** The preference file of that name and mode, one instance per name. */
    public SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        return getSharedPreferences(context, name, mode, true);
    }

    /** The preference file of that name and mode; with cache on, one instance per name. */
    public synchronized SharedPreferences getSharedPreferences(Context context, String name, int mode, boolean cached) {
        if (cached) {
            SharedPreferences prefs = cache.get(name);
            if (prefs != null) {
                return prefs;
            }
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences prefs = appContext.getSharedPreferences(name, mode);
        if (cached) {
            cache.put(name, prefs);
        }
        return prefs;
    }
}
