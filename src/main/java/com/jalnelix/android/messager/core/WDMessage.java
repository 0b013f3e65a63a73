/*
 * Immutable-looking message with a route, a payload, string-keyed extras and a list of target
 * names. It is built through the nested Builder, whose extras and targets are copied into the
 * message's own collections at build time. Later changes to the builder's inputs therefore do not
 * reach a message that was already built. The getters hand out values directly, and getTargets
 * exposes the message's internal list.
 */
package com.jalnelix.android.messager.core;

import com.jalnelix.android.messager.common.TargetName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WDMessage {
    private String route;
    private Object value;
    private Map<String, Object> extras = new HashMap<>();
    private List<TargetName> targets = new ArrayList<>();

    private WDMessage(Builder builder) {
        this.route = builder.route;
        this.value = builder.value;
        // A null or empty builder list leaves the message with its own empty list, so getTargets
        // never returns null.
        if (builder.targets != null && !builder.targets.isEmpty()) {
            targets.addAll(builder.targets);
        }

        if (!builder.extras.isEmpty()) {
            this.extras.putAll(builder.extras);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getRoute() {
        return route;
    }

    public Object getValue() {
        return value;
    }

    public Object getExtra(String key) {
        // A null key returns null instead of being looked up. A missing key also returns null.
        return key == null ? null : extras.get(key);
    }

    public List<TargetName> getTargets() {
        return targets;
    }

    @Override
    public String toString() {
        return "WDMessage{" +
                "route='" + route + '\'' +
                ", value=" + value +
                ", extras=" + extras +
                ", targets=" + targets +
                '}';
    }

    public static final class Builder {
        private String route;
        private Object value;
        private Map<String, Object> extras = new HashMap<>();
        private List<TargetName> targets;

        private Builder() {
        }

        public Builder route(String route) {
            this.route = route;
            return this;
        }

        public Builder value(Object value) {
            this.value = value;
            return this;
        }

        public Builder extra(String key, Object value) {
            // Pairs with a null key or null value are dropped silently, so getExtra never finds an
            // entry stored as null. A repeated key replaces the earlier value.
            if (key != null && value != null) {
                extras.put(key, value);
            }
            return this;
        }

        public Builder targets(List<TargetName> targetNames) {
            // Only the reference is kept here. The elements are copied when build is called.
            this.targets = targetNames;
            return this;
        }

        public WDMessage build() {
            return new WDMessage(this);
        }
    }
}
