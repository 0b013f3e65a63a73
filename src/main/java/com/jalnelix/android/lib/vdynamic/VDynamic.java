/*
 * Facade singleton that starts the dynamic config and route managers and forwards card setup and
 * route queries to their singletons. The route config handed to init is what getRouteConfig later
 * returns through DynamicRouteManager, and convertUrl resolves through that manager's protocol
 * fetcher.
 */
package com.jalnelix.android.lib.vdynamic;

import android.content.Context;

import com.jalnelix.android.lib.vdynamic.card.DynamicCardManager;
import com.jalnelix.android.lib.vdynamic.config.DynamicConfigManager;
import com.jalnelix.android.lib.vdynamic.route.DynamicRouteConfig;
import com.jalnelix.android.lib.vdynamic.route.DynamicRouteManager;
import com.jalnelix.android.lib.vdynamic.route.fetcher.ProtocolFetcher;

import java.util.Map;

public enum VDynamic {
    INSTANCE;

    public void init(Context context) {
        init(context, null);
    }

    /**
     * The config manager is initialized before the route manager, and a null config is replaced by
     * a new default DynamicRouteConfig, so the route manager never receives null from here.
     */
    public void init(Context context, DynamicRouteConfig config) {
        DynamicConfigManager.INSTANCE.init(context);
        DynamicRouteManager.INSTANCE.init(config == null ? generateDefaultRouteConfig() : config);
    }

    /**
     * Kept separate from init; the map goes straight to DynamicCardManager, whose keys are matched
     * against fetcher dynamic types.
     */
    public void initCardManager(Map<String, Object> map) {
        DynamicCardManager.INSTANCE.init(map);
    }

    /**
     * 转换URL
     *
     * @param url 需要转化的URL
     * @return 转化后的URL，没有ProtocolFetcher时返回空字符串
     */
    @Deprecated
    public String convertUrl(String url) {
        ProtocolFetcher fetcher = DynamicRouteManager.INSTANCE.getProtocolFetcher();
        if (fetcher == null) {
            return "";
        }
        return fetcher.getProtocol(url);
    }

    public DynamicRouteConfig getRouteConfig() {
        return DynamicRouteManager.INSTANCE.getConfig();
    }

    private DynamicRouteConfig generateDefaultRouteConfig() {
        return new DynamicRouteConfig();
    }
}
