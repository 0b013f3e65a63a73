/*
 * Supplies the Weibo app key, redirect URL and OAuth scope. Each is read from the application's
 * manifest meta-data and falls back to a built-in default. All three getters share one pattern: a
 * null Context, a missing or empty entry, or a failed package lookup returns the default, and
 * otherwise the manifest value wins. getMetaData substitutes an empty Bundle when the manifest has
 * no meta-data, so the lookups never dereference null.
 */
package com.jalnelix.android.lib.weibo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

public class WeiboConstants {
    private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    /**
     * The default scope is one comma-separated list of permission names, joined at compile time.
     */
    private static final String SCOPE = "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";

    public static String getAppKey(Context context) {
        String key = APP_KEY;
        if (context == null) return key;
        try {
            // get is used instead of getString because a manifest value that looks like a number
            // is stored as a non-String, and getString would return null for it.
            Object value = getMetaData(context).get("WEIBO_APP_KEY");
            // A missing entry falls back to the default instead of becoming "null"
            String appKey = value == null ? null : String.valueOf(value);
            if (TextUtils.isEmpty(appKey)) {
                Log.e("WeiboConstants","WEIBO_APP_KEY has not set in Manifest, use default weibo app_key:" + key);
                return key;
            } else {
                key = appKey;
            }
            Log.d("WeiboConstants", "WEIBO_APP_KEY:" + key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return key;
    }

    public static String getRedirectUrl(Context context) {
        String url = REDIRECT_URL;
        if (context == null) return url;
        try {
            // getString returns null for a non-string manifest value, and that case also falls
            // back to the default.
            String redirectUrl = getMetaData(context).getString("WEIBO_REDIRECT_URL");
            if (TextUtils.isEmpty(redirectUrl)) {
                Log.e("WeiboConstants","WEIBO_REDIRECT_URL has not set in Manifest, use default weibo redirect_url:" + url);
                return url;
            } else {
                url = redirectUrl;
            }
            Log.d("WeiboConstants", "WEIBO_REDIRECT_URL:" + url);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return url;
    }

    public static String getScope(Context context) {
        String scope = SCOPE;
        if (context == null) return scope;
        try {
            String _scope = getMetaData(context).getString("WEIBO_SCOPE");
            if (TextUtils.isEmpty(_scope)) {
                Log.e("WeiboConstants","WEIBO_SCOPE has not set in Manifest, use default weibo scope:" + scope);
                return scope;
            } else {
                scope = _scope;
            }
            Log.d("WeiboConstants", "WEIBO_SCOPE:" + scope);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return scope;
    }

    private static Bundle getMetaData(Context context) throws PackageManager.NameNotFoundException {
        Bundle metaData = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        // Bundle.EMPTY stands in when no meta-data is declared, so a missing key simply yields
        // null.
        return metaData == null ? Bundle.EMPTY : metaData;
    }
}
