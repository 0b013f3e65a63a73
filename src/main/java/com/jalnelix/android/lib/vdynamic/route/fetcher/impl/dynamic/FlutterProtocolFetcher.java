/*
 * Builds a Flutter route for a URL from the config entry of Flutter type, falling back to a
 * protocol string built for an empty entry. The configured "url" is returned as the route when
 * Flutter loading is allowed by the route config. When it is not, the same URL minus its query is
 * returned so the H5 page opens instead. Each downgrade case sends an analytics event with two
 * numeric codes through commitFlutterDowngradeEvent.
 */
package com.jalnelix.android.lib.vdynamic.route.fetcher.impl.dynamic;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.vdynamic.config.DynamicConfigManager;
import com.jalnelix.android.lib.vdynamic.config.DynamicType;
import com.jalnelix.android.lib.vdynamic.route.DynamicRouteManager;
import com.jalnelix.android.lib.vdynamic.route.fetcher.ProtocolFetcher;

/**
 * 通过配置文件URL生成Flutter协议
 */

public class FlutterProtocolFetcher implements ProtocolFetcher {

    private static final String PARAM_FLUTTER_PATH = "flutter-path";

    @Override
    public String getProtocol(String url) {
        JSONObject flutterConfig = DynamicConfigManager.INSTANCE.getJSONDataFromConfigWithType(DynamicType.Flutter, url);

        // With no typed entry, the empty-config protocol string is parsed as JSON; if that string
        // is empty too, event (0, 0) is sent without args and an empty route is returned.
        if (flutterConfig == null) {
            String jsonString = DynamicConfigManager.INSTANCE.getProtocolByEmptyConfig(DynamicType.Flutter.getKey(), url);
            if (TextUtils.isEmpty(jsonString)) {
                commitFlutterDowngradeEvent(0, 0, null);
                return "";
            } else {
                flutterConfig = JSONObject.parseObject(jsonString);
            }

        }
        String originUrl = flutterConfig.getString("url");
        if (TextUtils.isEmpty(originUrl)) {
            commitFlutterDowngradeEvent(0, 0, flutterConfig);
            return "";
        }

        boolean flutterLoadEnable = DynamicRouteManager.INSTANCE.getConfig().getFlutterRouteConfig().isFlutterEnable(url, flutterConfig);
        if (!flutterLoadEnable) {
            // 不允许加载flutter时直接返回H5地址，进行降级
            try {
                commitFlutterDowngradeEvent(1, 1, flutterConfig);
                Uri uri = Uri.parse(originUrl);
                if (TextUtils.isEmpty(uri.getFragment())) {
                    // Rebuilds only scheme, authority and path (plus the fragment if present), so
                    // the query, including any flutter-path parameter, is dropped.
                    return String.format("%s://%s%s", uri.getScheme(), uri.getAuthority(), uri.getPath());
                } else {
                    return String.format("%s://%s%s#%s", uri.getScheme(), uri.getAuthority(), uri.getPath(), uri.getFragment());
                }
            } catch (Exception e) {
                e.printStackTrace();
                // If parsing or formatting fails, the configured URL is returned unchanged.
                return originUrl;
            }
        }

        try {
            Uri uri = Uri.parse(originUrl);
            String flutterPath = uri.getQueryParameter(PARAM_FLUTTER_PATH);
            // Reached only when loading is enabled, so arg2 is always 1 here; a missing
            // flutter-path parameter is reported, but the URL is still returned.
            if (TextUtils.isEmpty(flutterPath)) {
                commitFlutterDowngradeEvent(0, flutterLoadEnable ? 1 : 0, flutterConfig);
            }
        } catch (Exception e) {
        }

        return originUrl;
    }

    @Override
    public String configKey() {
        return DynamicType.Flutter.getKey();
    }


    /**
     * 监控flutter降级场景
     */
    private void commitFlutterDowngradeEvent(int arg1, int arg2, JSONObject flutter) {
        // Event id 3132 carries both codes as strings and, when given, the config JSON as args.
        UTEventInfo.Builder b = UTEventInfo.newBuilder()
                .setEventId(3132)
                .setArg1(String.valueOf(arg1))
                .setArg2(String.valueOf(arg2));
        if (flutter != null) {
            b.setArgs(flutter);
        }
        WDUT.trackEvent(b.build());
    }
}
