/*
 * Rewrites navigation intents before Nav dispatches them, so Weex pages open in one configured
 * page and the original target travels as the originUrl extra. URIs with the app's weex scheme and
 * host look up their last path segment in DynamicConfigManager, falling back to the pending
 * constant, and copy their decoded query pairs into extras. Other URIs are rewritten only when
 * their query has a wx-path key and Nav resolves them to a class listed in the route config's
 * ignore list. beforeNavTo returns true on every path and prints exceptions instead of rethrowing
 * them.
 */
package com.jalnelix.android.lib.vdynamic.route.processor.weex;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvolin.Globals;
import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.vdynamic.config.DynamicConfigManager;
import com.jalnelix.android.lib.vdynamic.config.DynamicType;
import com.jalnelix.android.lib.vdynamic.route.DynamicRouteConfig;
import com.jalnelix.android.lib.vdynamic.route.DynamicRouteUtils;

import java.net.URLDecoder;

public class WeexPreprocessor implements Nav.NavPreprocessor {
    private DynamicRouteConfig config;
    /**
     * Fallback base when the Weex config has no entry for the key; the last path segment is
     * appended, so segment home gives this constant followed by home.
     */
    public static final String VD_WEEX_CONFIG_PENDING = "weidianbuyer://wdb/weex_pending/?wx-path=pending_";

    public WeexPreprocessor(DynamicRouteConfig config) {
        this.config = config;
    }

    @Override
    public boolean beforeNavTo(Intent intent) {
        Uri uri = intent.getData();
        try {
            if (isWeexProtocol(uri)) {
                String path = uri.getPath();
                // Takes the text after the last slash: path /a/b gives b, and a trailing slash
                // gives an empty key.
                String c = path.substring(path.lastIndexOf("/") + 1);
                String base = DynamicConfigManager.INSTANCE.getDataFromConfigWithType(DynamicType.Weex, c);
                if (TextUtils.isEmpty(base)) {
                    base = VD_WEEX_CONFIG_PENDING + c;
                }
                // An empty configured page protocol yields an empty string here, so the intent
                // data becomes an empty Uri.
                intent.setData(Uri.parse(getDefaultWeexPageProtocol()));
                intent.putExtras(getDefaultWeexBundle(intent, Uri.parse(base)));
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                // Splitting the still-encoded query before decoding keeps escaped & and = inside
                // values: a=x%26y gives key a with value x&y, and keys stay encoded.
                String encodeQuery = uri.getEncodedQuery();
                String[] queries = new String[0];
                if (!TextUtils.isEmpty(encodeQuery)) {
                    queries = encodeQuery.split("&");
                }
                if (queries.length > 0) {
                    for (String qy : queries) {
                        // Limit 2 keeps later = signs in the value, and a pair without = stores an
                        // empty string.
                        String[] xs = qy.split("=", 2);
                        bundle.putString(xs[0], xs.length > 1 ? URLDecoder.decode(xs[1], "UTF-8") : "");
                    }
                    intent.putExtras(bundle);
                }
                return true;
            }
            // Non-Weex URIs that are null or have an empty query pass through untouched.
            String query = null;
            if (uri != null) {
                query = uri.getQuery();
            }
            if (TextUtils.isEmpty(query)) {
                return true;
            }
            String[] queries = query.split("&");
            for (String qy : queries) {
                // Only the first wx-path key decides: a listed class rewrites the intent and
                // stops, any other result returns with the intent unchanged.
                if ("wx-path".equals(qy.split("=")[0])) {
                    if (isDefaultWeex(uri)) {
                        intent.setData(Uri.parse(getDefaultWeexPageProtocol()));
                        intent.putExtras(getDefaultWeexBundle(intent, uri));
                        break;
                    } else {
                        return true;
                    }
                }
            }
        } catch (Exception exx) {
            exx.printStackTrace();
        }
        return true;
    }

    private boolean isWeexProtocol(Uri uri) {
        if (uri == null) {
            return false;
        }
        String schema = uri.getScheme();
        String authority = uri.getHost();
        String path = uri.getPath();
        if (!TextUtils.isEmpty(schema) && !TextUtils.isEmpty(authority) && !TextUtils.isEmpty(path)) {
            // Scheme and host compare case-sensitively, and a URI without a path is rejected even
            // when both match.
            return "weidianbuyer".equals(schema) && "weex".equals(authority);
        } else {
            return false;
        }
    }

    private boolean isDefaultWeex(Uri uri) {
        // Resolves the URI against Nav's routes with the application context; an unresolved URI or
        // one without a component counts as not listed.
        Intent intent = Nav.from(Globals.getApplication()).getIntent(uri);
        if (intent != null) {
            ComponentName component = intent.getComponent();
            if (component != null) {
                return config.getWeexRouteConfig().getWeexJumpIgnoreClzNames().contains(component.getClassName());
            }
        }
        return false;
    }

    private String getDefaultWeexPageProtocol() {
        String ret = "";
        if (TextUtils.isEmpty(config.getWeexRouteConfig().getWeexPageProtocol())) {
            return ret;
        }
        try {
            Uri uri = Uri.parse(config.getWeexRouteConfig().getWeexPageProtocol());
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String path = uri.getPath();
            if (!TextUtils.isEmpty(path)) {
                // Drops the leading slash before rebuilding: path /page is passed on as page.
                path = path.substring(1);
            }
            ret = DynamicRouteUtils.getRouteURL(scheme, host, path, null);
        } catch (Throwable r) {
            r.printStackTrace();
        }
        return ret;
    }

    private Bundle getDefaultWeexBundle(Intent intent, Uri uri) {
        Bundle bundle = intent.getExtras();
        try {
            if (bundle == null) {
                bundle = new Bundle();
            }
            // putExtras merges this bundle into the intent's extras, so an earlier originUrl is
            // overwritten.
            bundle.putString("originUrl", uri.toString());
        } catch (Throwable r) {
            r.printStackTrace();
        }
        return bundle;
    }
}
