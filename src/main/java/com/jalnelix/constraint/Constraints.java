/*
 * Carries settings built through Builder: a logging flag, an enable flag, a map from activity
 * class name to maximum instance count, and a map from class name to a callback that puts
 * activities into page groups. WDConstraint.init reads the flags and hands both maps to the
 * lifecycle callbacks. The fields are public and mutable, so they can still be changed after
 * build.
 */
package com.jalnelix.constraint;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public final class Constraints {

    public boolean logEnabled;
    public boolean enabled;
    public Map<String, Integer> constraints;
    public Map<String, OnPageNameCallBack> pageNameCallbacks;

    /**
     * The builder's maps are assigned, not copied, so calls on the builder after build still
     * change this object's maps.
     */
    private Constraints(Builder builder) {
        this.logEnabled = builder.logEnabled;
        this.constraints = builder.constraints;
        this.enabled = builder.enabled;
        this.pageNameCallbacks = builder.pageNameCallbacks;
    }

    public interface OnPageNameCallBack {
        String getPageName(Activity activity);
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Defaults are logging off, enforcement on and empty maps, so a plain build() sets no
         * limits.
         */
        private boolean logEnabled = false;
        private boolean enabled = true;
        private Map<String, Integer> constraints = new HashMap<>();
        private Map<String, OnPageNameCallBack> pageNameCallbacks = new HashMap<>();

        private Builder() {

        }

        public Builder setLogEnabled(boolean logEnabled) {
            this.logEnabled = logEnabled;
            return this;
        }

        public Builder setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        /**
         * Keys should be fully qualified class names, because the registry matches them against
         * getClass().getName(). A null key or negative count is ignored, and a repeated key
         * replaces the earlier limit. A limit of 0 makes every alive instance excess.
         */
        public Builder addConstraint(String key, int count) {
            if (key == null || count < 0) return this;
            this.constraints.put(key, count);
            return this;
        }

        /**
         * 业务定制 Activity 栈分组管理
         *
         * @param pageName   Activity 类名
         * @param callBack   回调接口
         * @return  {@link Builder} builder 自身
         */
        public Builder addConstrainPageNameMap(String pageName, OnPageNameCallBack callBack) {
            // Null arguments are ignored. The key is matched against the activity's class name, so
            // a repeated class replaces its callback.
            if (pageName == null || callBack == null) return this;
            this.pageNameCallbacks.put(pageName, callBack);
            return this;
        }

        public Constraints build() {
            return new Constraints(this);
        }
    }
}
