/*
 * Holds the settings that ConstraintManager.init copies out: debug and enabled flags plus two maps
 * keyed by activity. Instances come only from the Builder, whose defaults are debug off, enabled
 * on and empty maps.
 */
package com.jalnelix.constraint;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK静态配置属性
 */
public final class ConstraintConfig {

    public static interface ActivityTagProvider {
        String provideTag(Activity activity);
    }

    public boolean debug;
    public boolean enabled;
    public Map<String, Integer> intConfigs;
    public Map<String, ActivityTagProvider> stringConfigs;

    /**
     * The builder's maps are taken by reference, so later puts on the same builder also change a
     * config already built.
     */
    private ConstraintConfig(Builder builder) {
        this.debug = builder.debug;
        this.intConfigs = builder.intConfigs;
        this.enabled = builder.enabled;
        this.stringConfigs = builder.stringConfigs;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private boolean debug = false;
        private Map<String, Integer> intConfigs = new HashMap<>();
        private boolean enabled = true;
        private Map<String, ActivityTagProvider> stringConfigs = new HashMap<>();

        private Builder() {
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * Null keys and negative values are dropped silently; a repeated key replaces the earlier
         * value.
         */
        public Builder putIntConfig(String activity, int pvid) {
            if (activity != null && pvid >= 0) {
                intConfigs.put(activity, pvid);
            }
            return this;
        }

        /**
         * Null keys or providers are dropped; a repeated key replaces the earlier provider.
         */
        public Builder putStringConfig(String activity, ActivityTagProvider provider) {
            if (activity != null && provider != null) {
                stringConfigs.put(activity, provider);
            }
            return this;
        }

        public ConstraintConfig build() {
            return new ConstraintConfig(this);
        }
    }
}
