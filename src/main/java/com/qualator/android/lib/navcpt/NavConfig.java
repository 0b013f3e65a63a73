/*
 * Holds a target class, activity classes and a route in final fields, set through its Builder;
 * ActivityWhitelistCallbacks reads activityClasses as its whitelist and reads route.
 */
package com.qualator.android.lib.navcpt;

public class NavConfig {
    public final Class targetClass;
    public final Class[] activityClasses;
    public final String route;

    private NavConfig(Builder builder) {
        targetClass = builder.targetClass;
        activityClasses = builder.activityClasses;
        route = builder.route;
    }

    public static class Builder {
        public String route;
        private Class targetClass;
        private Class[] activityClasses;

        public Builder targetClass(Class targetClass) {
            this.targetClass = targetClass;
            return this;
        }

        /**
         * The array is stored as given, not copied, so later changes to its elements show in every
         * config built from it.
         */
        public Builder activities(Class[] classes) {
            activityClasses = classes;
            return this;
        }

        public Builder route(String s) {
            this.route = s;
            return this;
        }

        public NavConfig build() {
            return new NavConfig(this);
        }
    }
}
