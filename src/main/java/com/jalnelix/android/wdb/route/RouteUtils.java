package com.jalnelix.android.wdb.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;
import androidx.fragment.app.Fragment;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.android.wdb.route.processor.ARPreprocessor;
import com.jalnelix.android.wdb.route.processor.EnvPreprocessor;
import com.jalnelix.android.wdb.route.processor.ItemPreProcessor;
import com.jalnelix.android.wdb.route.processor.OrderDetailPreprocessor;
import com.jalnelix.android.wdb.route.processor.OrderListPreprocessor;
import com.jalnelix.android.wdb.route.processor.OutAdPreprocessor;
import com.jalnelix.android.wdb.route.processor.SchemePreprocessor;
import com.jalnelix.android.wdb.route.processor.SearchPreProcessor;
import com.jalnelix.android.wdb.route.processor.SearchTopicPreProcessor;
import com.jalnelix.android.wdb.route.processor.ShopDetailPreprocessor;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

/**
 * 定义一些路由相关的常用方法，以减少代码调用长度
 */

public class RouteUtils {

    /**
     * 拼接URL，非微店schema
     *
     * @param url 需要拼接的URL
     *
     * @return URL string
     */
    public static String getRouteURL(String url) {
        return getRouteURL("weidianbuyer", "wdb", url, null);
    }

    /**
     * 拼接URL，非微店schema
     *
     * @param url    需要拼接的URL
     * @param params 参数
     *
     * @return URL String
     */

    public static String getRouteURL(String url, Map<String, String> params) {
        return getRouteURL("weidianbuyer", "wdb", url, params);
    }

    /**
     * 拼接URL
     *
     * @param schema scheme
     * @param domain domain
     * @param url    需要拼接的URL
     * @param params 参数
     *
     * @return URL String
     */

    public static String getRouteURL(String schema, String domain, String url, Map<String, String> params) {
        StringBuilder ret = new StringBuilder();
        // url is appended verbatim and unencoded. A leading "/" in url produces "wdb//...".
        ret.append(schema).append("://").append(domain).append("/").append(url);
        if (params != null && params.size() > 0) {
            // Only values are encoded, e.g. {id: "1 2"} gives "...?id=1%202". An empty map adds no
            // "?".
            ret.append("?").append(map2Pair(params));
        }
        return ret.toString();
    }

    /**
     * 跳转到指定的URL
     *
     * @param context 上下文
     * @param url     目标地址
     *
     * @return 是否跳转成功
     */

    public static boolean route(Context context, String url) {
        return route(context, url, null, null, null, null);
    }

    /**
     * 跳转到指定的URL
     *
     * @param context       上下文
     * @param url           目标地址
     * @param defaultFlags  默认的flag
     * @param requestedFlag 附加的flag
     *
     * @return 是否跳转成功
     */

    public static boolean route(Context context, String url, Integer defaultFlags, Integer requestedFlag) {
        return route(context, url, defaultFlags, requestedFlag, null, null);
    }

    /**
     * 跳转到指定的URL
     *
     * @param context 上下文
     * @param url     目标地址
     * @param bundle  bundle
     *
     * @return 是否跳转成功
     */

    public static boolean route(Context context, String url, Bundle bundle) {
        return route(context, url, null, null, bundle, null);
    }

    /**
     * 跳转到指定的URL
     *
     * @param context     上下文
     * @param url         目标地址
     * @param requestCode 启动targetActivity返回的requestCode
     *
     * @return 是否跳转成功
     */
    public static boolean route(Context context, String url, Integer requestCode) {
        return route(context, url, null, null, null, requestCode);
    }

    /**
     * 跳转到指定的URL
     *
     * @param context       上下文
     * @param url           目标地址
     * @param defaultFlags  默认的flag
     * @param requestedFlag 附加的flag
     * @param bundle        bundle
     * @param requestCode   启动targetActivity返回的requestCode
     *
     * @return 是否跳转成功
     */
    public static boolean route(Context context, String url, Integer defaultFlags, Integer requestedFlag, Bundle bundle, Integer requestCode) {
        // Every Context overload funnels into the private route below.
        return route(Nav.from(context), context, url, defaultFlags, requestedFlag, bundle, requestCode);
    }

    /**
     * 跳转到指定的URL
     *
     * @param fragment 当前Fragment
     * @param url      目标地址
     *
     * @return 是否跳转成功
     */

    public static boolean route(Fragment fragment, String url) {
        return route(fragment, url, null, null, null, null);
    }

    /**
     * 跳转到指定的URL
     *
     * @param fragment      当前Fragment
     * @param url           目标地址
     * @param defaultFlags  默认的flag
     * @param requestedFlag 附加的flag
     *
     * @return 是否跳转成功
     */

    public static boolean route(Fragment fragment, String url, Integer defaultFlags, Integer requestedFlag) {
        return route(fragment, url, defaultFlags, requestedFlag, null, null);
    }

    /**
     * 跳转到指定的URL
     *
     * @param fragment 当前Fragment
     * @param url      目标地址
     * @param bundle   bundle
     *
     * @return 是否跳转成功
     */
    public static boolean route(Fragment fragment, String url, Bundle bundle) {
        return route(fragment, url, null, null, bundle, null);
    }

    /**
     * 跳转到指定的URL
     *
     * @param fragment    当前Fragment
     * @param url         目标地址
     * @param requestCode 启动targetActivity返回的requestCode
     *
     * @return 是否跳转成功
     */

    public static boolean route(Fragment fragment, String url, Integer requestCode) {
        return route(fragment, url, null, null, null, requestCode);
    }

    /**
     * 跳转到指定的URL
     *
     * @param fragment      当前Fragment
     * @param url           目标地址
     * @param defaultFlags  默认的flag
     * @param requestedFlag 附加的flag
     * @param bundle        bundle
     * @param requestCode   启动targetActivity返回的requestCode
     *
     * @return 是否跳转成功
     */

    public static boolean route(Fragment fragment, String url, Integer defaultFlags, Integer requestedFlag, Bundle bundle, Integer requestCode) {
        // The Nav is bound to the fragment, while the context for flags and the package check
        // comes from its host.
        return route(Nav.from(fragment), fragment.getContext(), url, defaultFlags, requestedFlag, bundle, requestCode);
    }

    /**
     * 初始化Nav
     */
    public static void init() {
        // EnvPreprocessor is registered only in debug builds.
        if (BPluginDebugUtil.isDebug()) {
            Nav.registerPreprocessor(new EnvPreprocessor());
        }
        Nav.registerPreprocessor(new ShopDetailPreprocessor());
        Nav.registerPreprocessor(new SearchTopicPreProcessor());
        Nav.registerPreprocessor(new SearchPreProcessor());
        Nav.registerPreprocessor(new ItemPreProcessor());
        Nav.registerPreprocessor(new OrderListPreprocessor());
        // OutAdPreprocessor is registered as a skip hooker, not as a preprocessor.
        Nav.registerSkipHooker(new OutAdPreprocessor());
        Nav.registerPreprocessor(new OrderDetailPreprocessor());
        Nav.registerPreprocessor(new SchemePreprocessor());
        Nav.registerPreprocessor(new ARPreprocessor());
    }

    /**
     * 解码字符串
     *
     * @param input 解码前的字符串
     * @return 解码后的字符串，失败时返回原字符串
     */
    public static String decodeStr(String input) {
        try {
            // URLDecoder turns "+" into a space. Malformed input such as a stray "%" throws, and
            // the original string is returned unchanged.
            input = URLDecoder.decode(input, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return input;
    }

    /**
     * 编码字符串
     *
     * @param input 编码前的字符串
     * @return 编码后的字符串，失败时返回原字符串
     */
    public static String encodeStr(String input) {
        try {
            // Spaces come out as "%20", not "+".
            input = encode(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return input;
    }

    /**
     * 输入查询字符串,返回ArrayMap
     */
    public static SimpleArrayMap<String, String> queryToMap(String query) {
        // Returns null for a null or empty query, and also for "&", which splits into no segments.
        // split("=", 2) keeps later "=" in the value, so "a=b=c&d" gives {a: "b=c"}, and "d",
        // having no "=", is dropped. Values are not decoded. For a repeated key, the last value
        // wins.
        ArrayMap<String, String> params;
        if (!TextUtils.isEmpty(query)) {
            params = new ArrayMap<String, String>();
            String[] segments = query.split("&");
            if (!isEmpty(segments)) {
                for (int i = 0; i < segments.length; i++) {
                    String[] split = segments[i].split("=", 2);
                    if (!isEmpty(split) && split.length == 2) {
                        params.put(split[0], split[1]);
                    }
                }
                return params;
            }
        }
        return null;
    }

    /**
     * 输入Map,返回key=value&形式的值
     */
    public static String map2Pair(Map<String, String> map) {
        // Keys are appended as they are. Only values go through encode.
        if (map == null || map.size() == 0) return null;
        String ret = "";
        Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            try {
                String pair = entry.getKey() + "=" + encode(entry.getValue());
                if (!TextUtils.isEmpty(ret)) {
                    ret += "&";
                }
                ret += pair;
            } catch (Exception ignore) {
            }
        }
        return ret;
    }

    private static String encode(String s) throws UnsupportedEncodingException {
        // URLEncoder uses form encoding, where a space becomes "+". A literal "+" is already
        // "%2B", so this replacement only rewrites spaces: "a b+c" gives "a%20b%2Bc".
        return URLEncoder.encode(s, "UTF-8")
                .replaceAll("\\+", "%20");
    }

    public static boolean isEmpty(String[] segments) {
        return segments == null || segments.length == 0;
    }

    private static boolean route(Nav nav, Context context, String url, Integer defaultFlags, Integer requestedFlag, Bundle bundle, Integer requestCode) {
        // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context
        // such as the application.
        if (!(context instanceof Activity)) {
            nav.withFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Flags are applied in this order: NEW_TASK first, then defaultFlags, then requestedFlag.
        if (defaultFlags != null) {
            nav.withFlags(defaultFlags);
        }
        if (requestedFlag != null) {
            nav.withFlags(requestedFlag);
        }
        if (bundle != null) {
            nav.withExtras(bundle);
        }
        if (requestCode != null) {
            nav.forResult(requestCode);
        }
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        // allowEscape is called only when the running package is not "com.fenvolin.qualator.buyer".
        if (applicationInfo != null &&
                !"com.fenvolin.qualator.buyer".equals(applicationInfo.packageName)) {
            nav.allowEscape();
        }
        return nav.toUri(url);
    }
}
