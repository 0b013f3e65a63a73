/*
 * Keeps one process-wide map from string keys to name/value entries, created lazily by register,
 * so the field is null until the first registration.
 */
package com.jalnelix.login.constants;

import java.util.HashMap;
import java.util.Map;

public class ConfigRegistry {

    public static Map<String, ConfigEntry> registry;

    public static void register(String key, ConfigEntry entry){
        if(registry == null)
            registry = new HashMap<>();

        // Registering a key that is already present replaces its earlier entry.
        registry.put(key, entry);
    }

    public static class ConfigEntry {
        public String value;
        public String name;

        public ConfigEntry() {
            this("", "");
        }

        public ConfigEntry(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

}
