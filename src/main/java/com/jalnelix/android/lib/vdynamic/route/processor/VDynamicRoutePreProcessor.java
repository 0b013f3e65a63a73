/*
 * Rewrites a navigation intent before dispatch: asks DynamicRouteDispatcher for a route for the
 * intent's URI and, when one comes back, appends the original query to the route and copies it
 * into the intent extras. For http(s) routes, extras missing from the query are folded into it and
 * the merged query is mirrored into the URI fragment. Parameters after "?" in the original
 * fragment are decoded into extras. It always returns true, so navigation continues even when
 * rewriting fails.
 */
package com.jalnelix.android.lib.vdynamic.route.processor;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.fenvolin.nav.Nav;
import com.fenvolin.util.Urls;
import com.jalnelix.android.lib.vdynamic.route.dispatcher.DynamicRouteDispatcher;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 动态路由PreProcessor，处理动态路由结果
 */

public class VDynamicRoutePreProcessor implements Nav.NavPreprocessor {

    @Override
    public boolean beforeNavTo(Intent intent) {
        // Without an intent or a data URI there is nothing to route, so navigation proceeds
        // unchanged.
        if (intent == null) {
            return true;
        }
        try {
            Uri intentData = intent.getData();
            if (intentData == null) {
                return true;
            }
            String routeUrl = intentData.toString();
            String route = DynamicRouteDispatcher.INSTANCE.chooseRoute(routeUrl);
            // An empty route means no dynamic route applies, and the intent is left as is.
            if (routeUrl != null && !TextUtils.isEmpty(route)) {
                Uri.Builder uriBuilder = Uri.parse(route).buildUpon();
                String fragment;
                String query = "";
                //处理http h5的传参问题
                boolean isHttpUrl = isHttpOrHttpsUrl(Uri.parse(route));
                Bundle extras = intent.getExtras();
                // Values from this map go into extras and the route as they are, which is why
                // extras merged below are URL-encoded first.
                ArrayMap<String, String> uriQueryMap = Urls.getEncodeParams(intentData.toString(), true);
                if (extras == null) {
                    extras = new Bundle();
                } else if (isHttpUrl) {
                    //extra中不在uri.query中的参数附在query中
                    for (String key : extras.keySet()) {
                        // Keys already in the original query win over extras, so an H5 page that
                        // only sees the URL still receives the remaining extras.
                        if (!uriQueryMap.containsKey(key) && extras.get(key) != null) {
                            uriQueryMap.put(key, URLEncoder.encode(extras.get(key).toString(), "UTF-8"));
                        }
                    }
                }
                if (uriQueryMap != null && !uriQueryMap.isEmpty()) {
                    for (Map.Entry<String, String> entry : uriQueryMap.entrySet()) {
                        extras.putString(entry.getKey(), entry.getValue());
                        uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
                    }
                    // The merged query string is kept to be placed into the fragment of http(s)
                    // routes below.
                    query = uriBuilder.build().getQuery();
                    // 融合完query的重新put进intent
                    intent.putExtras(extras);
                }
                //处理fragment中的参数，解析成extras
                fragment = intentData.getEncodedFragment();
                // An http(s) route always gets a fragment, "/" by default, so the merged query can
                // be mirrored there.
                if (!TextUtils.isEmpty(fragment) || isHttpUrl) {
                    if (TextUtils.isEmpty(fragment)) {
                        fragment = "/";
                    }
                    if (fragment.contains("?")) {
                        int i = fragment.indexOf("?");
                        String str = fragment.substring(i + 1, fragment.length());
                        String[] keyValuesTemp = str.split("&");
                        if (keyValuesTemp.length > 0) {
                            for (String keyValue : keyValuesTemp) {
                                // Splits at the first "=" only, so "a=b=c&d" yields a -> "b=c" and
                                // d -> ""; unlike query values above, these values are
                                // URL-decoded.
                                String[] kv = keyValue.split("=", 2);
                                String value = kv.length > 1 ? kv[1] : "";
                                extras.putString(kv[0], URLDecoder.decode(value, "UTF-8"));
                            }
                            intent.putExtras(extras);
                        }
                    }

                    if (isHttpUrl) {
                        if (fragment.contains("?")) {
                            int i = fragment.indexOf("?");
                            // Replaces any existing fragment query with the merged one, so
                            // "/page?x=1" becomes "/page?" plus query; if query stayed empty the
                            // fragment ends in a bare "?".
                            fragment = fragment.substring(0, i + 1) + query;
                        } else {
                            fragment += "?" + query;
                        }
                        uriBuilder.encodedFragment(fragment);
                    } else {
                        uriBuilder.encodedFragment(fragment);
                    }
                }

                // The rewritten URI replaces the intent data only when a route was found.
                intent.setData(uriBuilder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Only these four exact spellings count, so "HTTP" does not; a URI without a scheme makes the
     * comparison throw, and beforeNavTo catches that and leaves the intent data unchanged.
     */
    private boolean isHttpOrHttpsUrl(Uri uri) {
        if (uri == null) {
            return false;
        }
        return uri.getScheme().equals("http")
                || uri.getScheme().equals("https")
                || uri.getScheme().equals("Http")
                || uri.getScheme().equals("Https");
    }

}
