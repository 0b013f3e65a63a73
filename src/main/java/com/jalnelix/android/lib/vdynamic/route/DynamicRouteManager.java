/*
 * A singleton that connects dynamic-page routing to the Nav router. init installs a default
 * protocol fetcher, appends the Flutter and Weex fetchers, registers one sticky and two plain
 * preprocessors, stores the config and starts its Flutter part. getConfig returns null until init
 * has run.
 */
package com.jalnelix.android.lib.vdynamic.route;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.vdynamic.route.fetcher.ProtocolFetcher;
import com.jalnelix.android.lib.vdynamic.route.fetcher.impl.DefaultProtocolFetcher;
import com.jalnelix.android.lib.vdynamic.route.fetcher.impl.dynamic.FlutterProtocolFetcher;
import com.jalnelix.android.lib.vdynamic.route.fetcher.impl.dynamic.WeexProtocolFetcher;
import com.jalnelix.android.lib.vdynamic.route.processor.VDynamicRoutePreProcessor;
import com.jalnelix.android.lib.vdynamic.route.processor.flutter.FlutterPreprocessor;
import com.jalnelix.android.lib.vdynamic.route.processor.weex.WeexPreprocessor;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态化路由管理：注册路由预处理器及动态协议拦截
 */
public enum DynamicRouteManager {
    INSTANCE;

    private List<ProtocolFetcher> dynamicProtocolFetcher = new ArrayList<>();
    /**
     * 路由替换辅助通道
     */
    private ProtocolFetcher protocolFetcher;
    /**
     * 动态化路由配置
     */
    private DynamicRouteConfig config;

    public void init(DynamicRouteConfig dynamicRouteConfig) {
        setProtocolFetcher(new DefaultProtocolFetcher());
        // Fetchers are appended, not replaced, so each further init call adds another Flutter and
        // Weex pair and registers the preprocessors again.
        initDynamicProtocolFetcher();
        // 注册协议
        Nav.registerStickPreprocessor(new VDynamicRoutePreProcessor());
        Nav.registerPreprocessor(new FlutterPreprocessor(dynamicRouteConfig));
        Nav.registerPreprocessor(new WeexPreprocessor(dynamicRouteConfig));
        // The config is stored only after the preprocessors get it, and starting its Flutter part
        // reads the saved app version and begins listening for remote Flutter config; a null
        // argument throws at the next line.
        this.config = dynamicRouteConfig;
        this.config.getFlutterRouteConfig().init();
    }

    public DynamicRouteConfig getConfig() {
        return config;
    }

    /**
     * 初始化动态协议拦截
     */
    private void initDynamicProtocolFetcher() {
        dynamicProtocolFetcher.add(new FlutterProtocolFetcher());
        dynamicProtocolFetcher.add(new WeexProtocolFetcher());
    }

    /**
     * Returns the live list in insertion order, Flutter first and then Weex, so callers that
     * change it change what the manager holds.
     */
    public List<ProtocolFetcher> getDynamicProtocolFetchers() {
        return dynamicProtocolFetcher;
    }

    /**
     * init always overwrites this with a new DefaultProtocolFetcher, so a custom fetcher must be
     * set after init.
     */
    public void setProtocolFetcher(ProtocolFetcher protocolFetcher) {
        this.protocolFetcher = protocolFetcher;
    }

    public ProtocolFetcher getProtocolFetcher() {
        return protocolFetcher;
    }
}
