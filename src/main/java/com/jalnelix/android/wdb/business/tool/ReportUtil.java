/*
 * Reads the report feature settings stored under the config key "jubao_new" and opens a report
 * page for an item or a shop. Active flags gate the URLs: each URL getter returns null unless its
 * flag is true. report picks the item or shop URL, fills in the ID placeholders, URL-encodes the
 * part after "url=", and navigates there.
 */
package com.jalnelix.android.wdb.business.tool;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 举报工具
 */
public class ReportUtil {

    /**
     * Values for the from argument of report; any other value leaves the URL null, so nothing is
     * opened.
     */
    public static final int FROM_ITEM = 1;
    public static final int FROM_SHOP = 2;

    public static boolean isReportShopActive() {
        JSONObject config = getJsonFromConfigKey("jubao_new");
        return config != null ? config.optBoolean("is_active_shop", false) : false;
    }

    public static String getReportShopUrl() {
        JSONObject config = getJsonFromConfigKey("jubao_new");
        return config != null && config.optBoolean("is_active_shop", false) ? config.optString("shopurl") : null;
    }

    public static boolean isReportItemActive() {
        JSONObject config = getJsonFromConfigKey("jubao_new");
        return config != null ? config.optBoolean("is_active_item", false) : false;
    }

    public static String getReportItemUrl() {
        JSONObject config = getJsonFromConfigKey("jubao_new");
        return config != null && config.optBoolean("is_active_item", false) ? config.optString("itemurl") : null;
    }

    public static void report(Context context, int from, String arg0, String arg1) {
        String url = null;
        switch (from) {
            case FROM_ITEM:
                url = getReportItemUrl();
                int index = url.indexOf("url=");
                url = url.substring(0, index + 4) + URLEncoder.encode(url.substring(index + 4, url.length()).replace("#itemID#", arg0).replace("#shopID#", arg1));
                break;
            case FROM_SHOP:
                url = getReportShopUrl();
                index = url.indexOf("url=");
                // For shops only #shopID# is replaced, using arg0; arg1 is not used.
                url = url.substring(0, index + 4) + URLEncoder.encode(url.substring(index + 4, url.length()).replace("#shopID#", arg0));
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(url)) {
            Nav.from(context).toUri(url);
        }
    }

    private static JSONObject getJsonFromConfigKey(String key) {
        return ConfigUtil.getConfig(key);
    }

}
