package com.jalnelix.android.lib.vdynamic.route;

import com.jalnelix.android.lib.vdynamic.route.config.FlutterRouteConfig;

/**
 * flutterRouteConfig starts non-null, so getFlutterRouteConfig returns null only after null is set
 * explicitly.
 */
public class DynamicRouteConfig {

    public void setFlutterRouteConfig(FlutterRouteConfig flutterPageProtocol) {
        this.flutterRouteConfig = flutterPageProtocol;
    }

    public FlutterRouteConfig getFlutterRouteConfig() {
        return flutterRouteConfig;
    }

    /**
     * flutter相关信息
     */
    private FlutterRouteConfig flutterRouteConfig = new FlutterRouteConfig();
}
