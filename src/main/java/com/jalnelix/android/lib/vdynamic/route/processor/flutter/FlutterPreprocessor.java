/*
 * Turns navigation intents whose data URI carries a flutter-path query parameter into a Flutter
 * page launch before the navigator resolves them. If that page's feature switch is on and a
 * protocol prefix exists, it records the page path as an extra. It copies each decoded query
 * parameter into both the extras and a new URI built on the prefix, may add a login flag, and
 * replaces the intent data. Other intents pass through unchanged, and beforeNavTo returns true on
 * every path.
 */
package com.jalnelix.android.lib.vdynamic.route.processor.flutter;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.vdynamic.config.DynamicConfigManager;
import com.jalnelix.android.lib.vdynamic.config.DynamicType;
import com.jalnelix.android.lib.vdynamic.route.DynamicRouteConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Flutter nav preprocessor
 */

public class FlutterPreprocessor implements Nav.NavPreprocessor {

    /**
     * 存储当前要跳转的flutter page的path,作为request的一部分
     */
    public static final String EXTRA_FLUTTER_PAGE = "extra_flutter_PAGE";

    /**
     * 获取flutter page path参数的key
     */
    private static final String PARAM_FLUTTER_PATH = "flutter-path";

    /**
     * Supplies the Flutter route settings: the protocol prefix for a URI and the per-page enable
     * switch.
     */
    private DynamicRouteConfig config;

    public FlutterPreprocessor(DynamicRouteConfig config) {
        this.config = config;
    }

    @Override
    public boolean beforeNavTo(Intent intent) {
        Uri uri = intent.getData();
        String flutterPage = parseFlutterPath(uri);
        if (flutterPage != null) {//flutter页面

            // If the prefix is empty, the error is logged and the intent is left as it was.
            String prefix = config.getFlutterRouteConfig().getFlutterPageProtocol(uri);
            if (config.getFlutterRouteConfig().isFlutterEnable(flutterPage)) {//flutter模块功能开关可用
                if (TextUtils.isEmpty(prefix)) {
                    Log.e("FlutterPreProcessor", "FlutterPageProtocol is empty，please" +
                            "setup flutter protocol first");
                } else {
                    intent.putExtra(EXTRA_FLUTTER_PAGE, flutterPage);

                    // Read after putExtra, so the bundle already holds the page path and is merged
                    // back whole at the end.
                    Bundle bundle = intent.getExtras();
                    if (bundle == null) {
                        bundle = new Bundle();
                    }

                    // transparent 为 1 或 3 时使用透明页面的协议
                    if ("1".equals(bundle.getString("transparent"))) {
                        prefix = config.getFlutterRouteConfig()
                                .getFlutterPageProtocol("transparent=1");
                    }

                    // A value of 3 picks the same transparent protocol as 1.
                    if ("3".equals(bundle.getString("transparent"))) {
                        prefix = config.getFlutterRouteConfig()
                                .getFlutterPageProtocol("transparent=1");
                    }

                    // copy the query params into the extras and the flutter page uri
                    String queryStr = uri.getEncodedQuery();
                    String[] queryParams = new String[0];
                    if (!TextUtils.isEmpty(queryStr)) {
                        queryParams = queryStr.split("&");
                    }
                    Uri.Builder b = Uri.parse(prefix).buildUpon();
                    if (queryParams.length > 0) {
                        for (String param : queryParams) {
                            // The limit of 2 keeps any later '=' in the value: "a=b=c" gives key
                            // "a" and value "b=c", while "flag" gives an empty value. Keys are not
                            // decoded.
                            String[] kv = param.split("=", 2);
                            String key = kv[0];
                            String val = kv.length > 1 ? kv[1] : "";
                            try {
                                bundle.putString(key, URLDecoder.decode(val, "UTF-8"));
                                b.appendQueryParameter(key, URLDecoder.decode(val, "UTF-8"));
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                        // Writes the decoded parameters back, because changes to the bundle alone
                        // do not reach the intent.
                        intent.putExtras(bundle);
                    }

                    // Per-page login requirement from the Flutter dynamic config, set only when
                    // one is configured.
                    Boolean needLogin = (Boolean) DynamicConfigManager.INSTANCE
                            .getValueByEmptyConfig(DynamicType.Flutter.getKey(), flutterPage,
                                    "needLogin");
                    if (needLogin != null) {
                        intent.putExtra("needLogin", needLogin);
                    }
                    // Set last, so the steps above still read the original URI.
                    intent.setData(b.build());
                }
            }
        }

        return true;
    }

    /**
     * parse the flutter path from the uri query
     */
    private String parseFlutterPath(Uri uri) {
        if (uri == null) {
            return null;
        }
        // getQueryParameter throws for non-hierarchical URIs such as mailto: ones. Like a null
        // URI, that yields null, which means "not a Flutter page".
        try {
            return uri.getQueryParameter(PARAM_FLUTTER_PATH);
        } catch (Exception e) {
            return null;
        }
    }
}
