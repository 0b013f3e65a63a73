package com.jalnelix.android.lib.configmap;

import java.io.InputStream;
import java.util.Properties;

/**
 * The build's settings, read once from the class path resource {@value #RESOURCE} (key=value
 * lines); a setting the build leaves out has its default.
 */
public class ConfigMap {
    static final String RESOURCE = "config_map.properties";
    private static final String KEY_FAST_APP = "isFastApp";

    private static volatile ConfigMap sDefault;

    private final Properties properties = new Properties();

    private ConfigMap(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            properties.load(in);
        } catch (Exception ignored) {
            properties.clear();
        } finally {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static ConfigMap getDefault() {
        if (sDefault == null) {
            synchronized (ConfigMap.class) {
                if (sDefault == null) {
                    ClassLoader loader = ConfigMap.class.getClassLoader();
                    sDefault = new ConfigMap(loader == null ? null : loader.getResourceAsStream(RESOURCE));
                }
            }
        }
        return sDefault;
    }

    /** Whether this build is the fast app (bundles loaded on demand). */
    public boolean isFastApp() {
        return Boolean.parseBoolean(properties.getProperty(KEY_FAST_APP, "false").trim());
    }
}
