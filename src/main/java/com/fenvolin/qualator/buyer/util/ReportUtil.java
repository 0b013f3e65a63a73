/*
 * Builds report-page links from the "jubao_new" remote config and opens them through Nav. Each
 * flag and URL getter reads the config again, and a URL is returned only when its matching
 * is_active flag is true. report cuts the configured template after its first "url=". It fills the
 * ID placeholders in the remainder, URL-encodes that part and appends it to the unchanged prefix.
 */
package com.fenvolin.qualator.buyer.util;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.appconfig.AppConfig;

import java.net.URLEncoder;

import org.json.JSONObject;

public class ReportUtil {
    /**
     * Selects which template report uses.
     */
    public static final int FROM_ITEM = 1;
    public static final int FROM_SHOP = 2;

    public static boolean isReportShopActive(){
        JSONObject json = getJsonFromConfigKey("jubao_new");
        if(json != null){
            return json.optBoolean("is_active_shop",false);
        }
        return false;
    }

    public static String getReportShopUrl(){
        JSONObject json = getJsonFromConfigKey("jubao_new");
        if(json != null && json.optBoolean("is_active_shop",false)){
            // optString yields an empty string when the active config has no shopurl key.
            return json.optString("shopurl");
        }
        return null;
    }

    public static boolean isReportItemActive(){
        JSONObject json = getJsonFromConfigKey("jubao_new");
        if(json != null){
            return json.optBoolean("is_active_item",false);
        }
        return false;
    }

    public static String getReportItemUrl(){
        JSONObject json = getJsonFromConfigKey("jubao_new");
        if(json != null && json.optBoolean("is_active_item",false)){
            return json.optString("itemurl");
        }
        return null;
    }

    public static void report(Context context, int fromFlag, String itemId, String shopId){
        String url = null;
        // Any other flag leaves url null, so nothing is opened.
        switch(fromFlag){
            case FROM_ITEM:
                String itemUrl = getReportItemUrl();
                // Example: template "A?url=B#itemID#" with item 7 gives prefix "A?url=" and tail
                // "B7", which is then encoded; without "url=", indexOf returns -1 and the prefix
                // is the first three characters.
                int index = itemUrl.indexOf("url=");
                String prefix = itemUrl.substring(0,index+4);
                // The single-argument URLEncoder.encode uses the platform default charset.
                String content = URLEncoder.encode(itemUrl.substring(index+4,itemUrl.length()).replace("#itemID#", itemId).replace("#shopID#",shopId));
                url = prefix + content;
                break;
            case FROM_SHOP:
                String shopUrl = getReportShopUrl();
                int sIndex = shopUrl.indexOf("url=");
                String sPrefix = shopUrl.substring(0,sIndex+4);
                // The shop template's #shopID# is filled from the itemId argument, so for
                // FROM_SHOP the shop id must be passed there.
                String sContent = URLEncoder.encode(shopUrl.substring(sIndex+4,shopUrl.length()).replace("#shopID#", itemId));
                url = sPrefix + sContent;
                break;

        }
        // An empty result is not navigated to.
        if(!TextUtils.isEmpty(url)) {
            Nav.from(context).toUri(url);
        }
    }
    private static JSONObject getJsonFromConfigKey(String key){
        return AppConfig.getConfigJson(key);
    }

}
