/*
 * Walks the fetcher list held by DynamicRouteManager in order and returns the first non-empty
 * route any fetcher gives for the URL, or an empty string when none does.
 */
package com.jalnelix.android.lib.vdynamic.route.fetcher.impl;

import android.text.TextUtils;

import com.jalnelix.android.lib.vdynamic.route.DynamicRouteManager;
import com.jalnelix.android.lib.vdynamic.route.fetcher.ProtocolFetcher;

import java.util.List;

/**
 * 依次从业务上配置的动态路由获取器中拿路由，都没有时返回空字符串
 */

public class DefaultProtocolFetcher implements ProtocolFetcher {

    @Override
    public String getProtocol(String url) {
        // Any exception from reading the list or from a fetcher is printed and swallowed, so the
        // caller gets an empty string instead of a crash.
        try {
            List<ProtocolFetcher> protocolFetchers = DynamicRouteManager.INSTANCE.getDynamicProtocolFetchers();
            if (protocolFetchers != null) {
                for (ProtocolFetcher protocolFetcher : protocolFetchers) {
                    if (protocolFetcher != null) {
                        String protocol = protocolFetcher.getProtocol(url);
                        // The first non-empty result wins, so list order sets priority; null
                        // fetchers and null or empty results fall through to the next one.
                        if (!TextUtils.isEmpty(protocol)) {
                            return protocol;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public String configKey() {
        return "default";
    }
}
