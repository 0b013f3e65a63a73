/*
 * Opens in-app web pages through WDBRoute. The request overloads fill a missing title and extras
 * with null, pass a guard in interceptor and then call webviewPost. The toStaticH5 overloads call
 * webviewGet. Each method returns the route's boolean result.
 */
package com.jalnelix.android.wdb.business.common.hybrid;

import android.content.Context;
import android.text.TextUtils;

import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.HashMap;

public class HybridClient {

    public static boolean request(Context context, String path) {
        return request(context, path, null);
    }

    public static boolean request(Context context, String path, String newTitle) {
        return request(context, path, newTitle, null);
    }

    /**
     * @param intent 代表往新页面插入的数据, 该数据会在新页面创建时候获取, 一般为创建时候需要的数据
     */
    public static boolean request(Context context, String path, String newTitle, HashMap<String, String> intent) {
        return interceptor(context, path, newTitle, intent);
    }

    /**
     * postmessage 拦截
     */
    private static boolean interceptor(Context context, String path, String newTitle, HashMap<String, String> intent) {
        // A null context or an empty path returns false without routing.
        if (context == null || TextUtils.isEmpty(path)) {
            return false;
        }
        return post(context, path, newTitle, intent);
    }

    /**
     * post
     */
    private static boolean post(Context context, String path, String newTitle, HashMap<String, String> intent) {
        return WDBRoute.webviewPost(context, path, newTitle, intent);
    }

    public static boolean toStaticH5(Context context, String url) {
        // Only this two-argument form trims the url and rejects an empty one; the longer overloads
        // pass the url through unchanged.
        return TextUtils.isEmpty(url) ? false : toStaticH5(context, url.trim(), null);
    }

    public static boolean toStaticH5(Context context, String url, String title) {
        return toStaticH5(context, url, title, null);
    }

    public static boolean toStaticH5(Context context, String url, String title, HashMap<String, String> insertExt) {
        return WDBRoute.webviewGet(context, url, title, insertExt);
    }
}
