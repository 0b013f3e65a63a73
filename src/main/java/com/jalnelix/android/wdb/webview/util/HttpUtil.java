/*
 * Static helpers for outgoing requests: an encrypted form body built from header and body maps, an
 * http/https check, and a split of a URL's query into an ordered map. encryPostData puts the maps
 * under "header" and "body" in one JSON object, encrypts its bytes through SafeUtil under the key
 * id kid, and returns a form string. Any exception is logged and gives null.
 */
package com.jalnelix.android.wdb.webview.util;

import android.text.TextUtils;

import com.geili.fenvolin.util.SafeUtil;
import com.fenvolin.Globals;
import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.wdb.business.tool.JsonUtil;
import com.jalnelix.android.wdb.business.tool.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public final class HttpUtil {

    private static final Logger logger = LogUtil.getLogger();

    private HttpUtil() {
    }

    public static String encryPostData(Map<String, String> header, Map<String, String> body) {
        return encryPostData(header, body, "1.8.0");
    }

    /**
     * An empty or null kid falls back to "1.8.0", the same default the two-argument overload
     * passes.
     */
    public static String encryPostData(Map<String, String> header, Map<String, String> body, String kid) {
        try {
            if (TextUtils.isEmpty(kid)) {
                kid = "1.8.0";
            }
            //加密数据
            JSONObject jo = new JSONObject();
            jo.put("header", JsonUtil.parseMap2JsonObject(header));
            jo.put("body", JsonUtil.parseMap2JsonObject(body));
            String bodyStr = jo.toString();
            //加密
            String edata = SafeUtil.doEncryptRequestData(Globals.getApplication(), bodyStr.getBytes(), kid);
            // Yields edata=<URL-encoded ciphertext>&kid=<kid>&encryType=1&crc=<MD5>; the MD5 is
            // taken over the ciphertext before URL encoding, and kid is appended unencoded.
            return "edata=" + URLEncoder.encode(edata, "utf-8") + "&kid=" + kid + "&encryType=1" + "&crc=" + StringUtil.MD5Encode(edata);
        } catch (Exception e) {
            logger.e("encry post data error", e);
        }
        return null;
    }

    /**
     * 判断url是否以http://或https://开头
     */
    public static boolean isUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://");
    }

    /**
     * Keys and values stay percent-encoded as in the raw query. A pair splits at its first '=',
     * and one without '=' maps to "". A repeated key keeps its first position but takes the last
     * value, so "x=1&y&x=2" gives {x=2, y=""}. A missing query gives an empty map.
     */
    public static Map<String, String> splitQuery(URL url) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new LinkedHashMap<String, String>();
        String query = url.getQuery();
        if (query == null) {
            return query_pairs;
        }
        String[] pairs = query.split("&");
        for (String pair : pairs) {
            int idx = pair.indexOf("=");
            if (idx < 0) {
                query_pairs.put(pair, "");
                continue;
            }
            query_pairs.put(pair.substring(0, idx), pair.substring(idx + 1));
        }
        return query_pairs;
    }

}
