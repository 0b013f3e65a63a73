/*
 * Holds the settings the library starts with: environment, enable and debug flags, app key, log
 * storage type, and the permission preference key with its granted and denied values. Instances
 * come only from Builder2.build(), which copies each builder value into the matching public field.
 * These fields are not final, so a built configuration can still be changed by anyone holding it.
 * getDefaultConfiguration() gives an enabled, non-debug, Online configuration with an empty app
 * key.
 */
package com.jalnelix.android.lib.ut;

import com.jalnelix.android.lib.ut.core.MemoryType;
import com.qualator.framework.annotation.Export;

@Export
public class UTConfiguration {
    public WDUT.Env env;
    public boolean enable;
    public boolean debug;
    public String appKey;
    public MemoryType memoryType;
    /** The preference key that holds the user's answer to the phone-state permission, and its values. */
    public String permissionsKey;
    public String grantedState;
    public String refuseState;

    /**
     * Copies the values one by one, so later calls on the same builder do not change a
     * configuration that is already built.
     */
    private UTConfiguration(Builder2 builder) {
        enable = builder.enable;
        appKey = builder.appKey;
        debug = builder.debug;
        env = builder.env;
        memoryType = builder.memoryType;
        permissionsKey = builder.permissionsKey;
        grantedState = builder.grantedState;
        refuseState = builder.refuseState;
    }

    /**
     * The builder's own defaults fill in the rest: memoryType stays MMAP, and the three permission
     * fields stay null.
     */
    public static UTConfiguration getDefaultConfiguration() {
        return UTConfiguration.newBuilder()
                .setAppKey("")
                .setDebug(false)
                .setEnable(true)
                .setEnv(WDUT.Env.Online)
                .build();
    }

    public static Builder2 newBuilder() {
        return new Builder2();
    }

    public static final class Builder2 {
        /**
         * Enabled unless setEnable(false) or setEnabled(false) is called.
         */
        private boolean enable = true;
        private String appKey;
        private boolean debug;
        /**
         * No default here: env stays null unless setEnv is called.
         */
        private WDUT.Env env;
        /**
         * Stays MMAP unless setMemoryType is called; passing null stores null.
         */
        private MemoryType memoryType = MemoryType.MMAP;
        private String permissionsKey;
        private String grantedState;
        private String refuseState;

        private Builder2() {
        }

        public Builder2 setEnable(boolean enable) {
            this.enable = enable;
            return this;
        }

        /**
         * Alias of setEnable. Both write the same field, so the last call wins.
         */
        public Builder2 setEnabled(boolean enable) {
            return setEnable(enable);
        }

        public Builder2 setPermissionCacheKey(String permissionsKey) {
            this.permissionsKey = permissionsKey;
            return this;
        }

        public Builder2 setGrantedValue(String grantedState) {
            this.grantedState = grantedState;
            return this;
        }

        public Builder2 setDeniedValue(String refuseState) {
            this.refuseState = refuseState;
            return this;
        }

        public Builder2 setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder2 setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder2 setEnv(WDUT.Env env) {
            this.env = env;
            return this;
        }

        public Builder2 setMemoryType(MemoryType memoryType) {
            this.memoryType = memoryType;
            return this;
        }

        public UTConfiguration build() {
            return new UTConfiguration(this);
        }
    }
}
