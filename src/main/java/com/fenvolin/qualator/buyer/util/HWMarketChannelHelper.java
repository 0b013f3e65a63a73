/*
 * Holds a store referrer in public static fields and turns it into report parameters.
 * buildExtraMaps returns a new empty map while MARGET_REFERRER is null or empty, and otherwise a
 * map with marketName set to MARGET_NAME and referrer set to MARGET_REFERRER.
 */
package com.fenvolin.qualator.buyer.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 华为应用市场渠道信息
 */

public class HWMarketChannelHelper {
    /**
     * Starts empty, so buildExtraMaps gives an empty map until a value is assigned here.
     */
    public static String MARGET_REFERRER = "";
    public static String MARGET_NAME = "HUAWEI";

    private static final String REFERRER_PROVIDER_URI = "content://com.huawei.appmarket.commondata/item/5";
    private static String TAG = "HWMarketChannelHelper";

    private static final int INDEX_ENTER_AG_TIME = 1;
    private static final int INDEX_INSTALLED_FINISH_TIME = 2;
    private static final int INDEX_START_DOWNLOAD_TIME = 3;
    private static final int INDEX_TRACKID = 4;

    public static void commitHWMarketInfo(final Context mContext) {

 }

    public static Map<String, String> buildExtraMaps() {
        Map<String, String> maps = new HashMap<>();
        if (TextUtils.isEmpty(MARGET_REFERRER)) {
            return maps;
        } else {
            maps.put("marketName", MARGET_NAME);
            maps.put("referrer", MARGET_REFERRER);
        }
        return maps;
    }
}
