/*
 * Bundles the Flutter and Weex route settings into one object handed to the route manager and the
 * preprocessors. Both fields start as new default instances, so the getters return non-null unless
 * a setter stores null.
 */
package com.jalnelix.android.lib.vdynamic.route;

import com.jalnelix.android.lib.vdynamic.route.config.FlutterRouteConfig;
import com.jalnelix.android.lib.vdynamic.route.config.WeexRouteConfig;

public class DynamicRouteConfig {

    /**
     * Replaces the whole Flutter settings object, so call it before DynamicRouteManager.init,
     * which calls init on whatever instance is held here.
     */
    public void setFlutterRouteConfig(FlutterRouteConfig flutterPageProtocol) {
        this.flutterRouteConfig = flutterPageProtocol;
    }

    public FlutterRouteConfig getFlutterRouteConfig() {
        return flutterRouteConfig;
    }

    public void setWeexRouteConfig(WeexRouteConfig weexRouteConfig) {
        this.weexRouteConfig = weexRouteConfig;
    }

    public WeexRouteConfig getWeexRouteConfig() {
        return weexRouteConfig;
    }

    /**
     * weex页面协议及跳转时忽略的页面
     */
    private WeexRouteConfig weexRouteConfig = new WeexRouteConfig();

    /**
     * flutter相关信息
     */
    private FlutterRouteConfig flutterRouteConfig = new FlutterRouteConfig();
}
