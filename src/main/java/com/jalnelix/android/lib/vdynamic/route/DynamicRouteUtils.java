/*
 * Builds route URLs from parts and opens URIs through the Nav router. getRouteURL joins scheme,
 * host and path and appends a query that map2Pair builds from a parameter map. The route overloads
 * all funnel into the six-argument route, which configures a Nav for the given context and asks it
 * to open the URI.
 */
package com.jalnelix.android.lib.vdynamic.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.nav.Nav;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class DynamicRouteUtils {

    public static String getRouteURL(String scheme, String host, String path, Map<String, String> params) {
        String url = scheme + "://" + host + "/" + path;
        if (params != null && params.size() > 0) {
            url += "?" + map2Pair(params);
        }
        return url;
    }

    private static String map2Pair(Map<String, String> params) {
        if (params == null || params.size() == 0) {
            return null;
        }
        String result = "";
        // Pairs follow the map's iteration order; keys go in as they are while values are
        // form-encoded as UTF-8, and a null value becomes empty, as in "k=".
        for (Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, String> entry = iterator.next();
            // An entry whose encoding fails is left out of the query without any report.
            try {
                String value = entry.getValue() == null ? "" : entry.getValue();
                String pair = entry.getKey() + "=" + URLEncoder.encode(value, "UTF-8");
                // Every pair contains "=", so result is non-empty after the first pair and each
                // later pair gets a leading "&".
                if (!TextUtils.isEmpty(result)) {
                    result += "&";
                }
                result += pair;
            } catch (Exception e) {

            }
        }
        return result;
    }

    public static boolean route(Context context, String uri) {
        return route(context, uri, null, null, null, null);
    }

    public static boolean route(Context context, String uri, Integer requestCode, Integer flag) {
        return route(context, uri, null, flag, null, requestCode);
    }

    public static boolean route(Context context, String uri, Bundle bundle) {
        return route(context, uri, null, null, bundle, null);
    }

    public static boolean route(Context context, String uri, Integer requestCode) {
        return route(context, uri, null, null, null, requestCode);
    }

    public static boolean route(Context context, String uri, Integer requestCode, Integer flag, Bundle bundle, Integer bundleType) {
        Nav nav = Nav.from(context);
        // A non-Activity context such as the Application has no task of its own to start into, so
        // Android needs FLAG_ACTIVITY_NEW_TASK here.
        if (!(context instanceof Activity)) {
            nav.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (requestCode != null) {
            nav.withFlags(requestCode);
        }
        if (flag != null) {
            nav.withFlags(flag);
        }
        if (bundle != null) {
            nav.withExtras(bundle);
        }
        if (bundleType != null) {
            nav.forResult(bundleType);
        }
        return nav.toUri(uri);
    }
}
