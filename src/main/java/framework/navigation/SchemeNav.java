/*
 * Builds a custom-scheme URI for the real-name certification page and hands it to the Nav router.
 * openCertify puts the jump target into a one-entry map, buildUrl joins scheme, host and path and
 * appends the query string from buildQuery, and openUri starts the navigation.
 */
package framework.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.fenvolin.nav.Nav;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * SchemeNav
 * <p/>
 * 处理认证跳转逻辑
 */
public final class SchemeNav {
    public final static String SCHEME = "weidianbuyer";
    public final static String HOST = "wdb";


    /**
     * 实名认证
     *
     * @param jumpUrl 成功认证后跳转的页面
     */
    public static boolean openCertify(Context context, String jumpUrl) {
        Map<String, String> params = new HashMap<>(1);
        params.put("jumpUrl", jumpUrl);
        return openUri(context, buildUrl(SCHEME, HOST, "certify", params));
    }

    private static boolean openUri(Context context, String uri) {
        Nav nav = Nav.from(context);
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not
        // an Activity, such as an Application or Service.
        if (!(context instanceof Activity)) {
            nav.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return nav.toUri(uri);
    }

    private static String buildUrl(String schema, String host, String path, Map<String, String> parameter) {
        String outUrl = schema + "://" + host + "/" + path;
        // The query is appended only for a non-empty map, so buildQuery's null result is never
        // concatenated as the text "null".
        if (parameter != null && parameter.size() > 0) {
            outUrl = outUrl + "?" + buildQuery(parameter);
        }
        return outUrl;
    }

    private static String buildQuery(Map<String, String> params) {
        if (params == null || params.size() == 0) {
            return null;
        }

        String query = "";
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            // query stays empty until the first pair is written, so "&" goes before every pair
            // except the first.
            if (!TextUtils.isEmpty(query)) {
                query += "&";
            }
            Map.Entry<String, String> entry = iterator.next();
            try {
                // Only the value is percent-encoded as UTF-8; the key is appended unchanged.
                query = query + entry.getKey() + "=" + URLEncoder.encode(entry.getValue(), "UTF-8");
            } catch (Exception e) {
            }
        }
        return query;
    }
}
