package com.jalnelix.android.wdb.goods.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.appconfig.ConfigUtil;

/**
 * Opens the report center for a goods page: the page of the config "jubao_new"/"itemUrl", else
 * the default one, told what is reported (type) and which item of which shop.
 */
public class CommodityReportHelper {
    private static final String DEFAULT_REPORT_URL = "https://h5.shop.example/m/report-center/index.html";

    public static void report(Context context, int type, String itemId, String shopId) {
        if (context == null || TextUtils.isEmpty(itemId)) {
            return;
        }
        String url = ConfigUtil.getConfig("jubao_new", "itemUrl", DEFAULT_REPORT_URL);
        if (TextUtils.isEmpty(url)) {
            url = DEFAULT_REPORT_URL;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon()
                .appendQueryParameter("type", String.valueOf(type))
                .appendQueryParameter("itemId", itemId);
        if (!TextUtils.isEmpty(shopId)) {
            builder.appendQueryParameter("shopId", shopId);
        }
        Nav.from(context).toUri(builder.build().toString());
    }
}
