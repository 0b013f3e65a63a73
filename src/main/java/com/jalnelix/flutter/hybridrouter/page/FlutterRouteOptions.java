package com.jalnelix.flutter.hybridrouter.page;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A Flutter route to open in a native page: the page name, its arguments, the transparency
 * (0 is opaque) and the transition type (0..4).
 */
public class FlutterRouteOptions {
    private static final String KEY_PAGE_NAME = "hybrid_route_page_name";
    private static final String KEY_ARGS = "hybrid_route_args";
    private static final String KEY_TRANSPARENT = "hybrid_route_transparent";
    private static final String KEY_TRANSITION_TYPE = "hybrid_route_transition_type";

    public String pageName;
    public Map<String, Object> args;
    public int transparent;
    public int transitionType;

    public FlutterRouteOptions(String pageName, Map<String, Object> args, int transitionType, int transparent) {
        this.pageName = pageName;
        this.args = args;
        this.transitionType = transitionType;
        this.transparent = transparent;
    }

    public boolean isTransparent() {
        return transparent > 0;
    }

    /** Writes the route into a bundle that fromBundle reads back. */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PAGE_NAME, pageName);
        bundle.putSerializable(KEY_ARGS, args == null ? new HashMap<String, Object>() : new HashMap<>(args));
        bundle.putInt(KEY_TRANSPARENT, transparent);
        bundle.putInt(KEY_TRANSITION_TYPE, transitionType);
        return bundle;
    }

    /** Null when the bundle holds no route. */
    @SuppressWarnings("unchecked")
    public static FlutterRouteOptions fromBundle(Bundle bundle) {
        if (bundle == null || bundle.getString(KEY_PAGE_NAME) == null) {
            return null;
        }
        Serializable args = bundle.getSerializable(KEY_ARGS);
        return new FlutterRouteOptions(bundle.getString(KEY_PAGE_NAME),
                args instanceof Map ? (Map<String, Object>) args : new HashMap<String, Object>(),
                bundle.getInt(KEY_TRANSITION_TYPE), bundle.getInt(KEY_TRANSPARENT));
    }

    @Override
    public String toString() {
        return "FlutterRouteOptions{pageName=" + pageName + ", args=" + args
                + ", transparent=" + transparent + ", transitionType=" + transitionType + "}";
    }

    public static class Builder {
        private final String pageName;
        private Map<String, Object> arguments = new HashMap<>();
        private int transparent;
        private int transitionType;

        public Builder(String pageName) {
            this.pageName = pageName;
        }

        public Builder arguments(Map<String, Object> arguments) {
            this.arguments = arguments == null ? new HashMap<String, Object>() : arguments;
            return this;
        }

        public Builder setArguments(Map<String, Object> arguments) {
            return arguments(arguments);
        }

        public Builder setTransparent(int transparent) {
            this.transparent = transparent;
            return this;
        }

        public Builder setTransitionType(int transitionType) {
            this.transitionType = transitionType;
            return this;
        }

        public FlutterRouteOptions build() {
            return new FlutterRouteOptions(pageName, arguments, transitionType, transparent);
        }
    }
}
