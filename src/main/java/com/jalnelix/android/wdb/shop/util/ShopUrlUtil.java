package com.jalnelix.android.wdb.shop.util;

import android.content.Context;
import android.text.TextUtils;

import com.fenvolin.nav.Nav;

/** Opens the pages that shop cards link to, through the app's router. A blank url opens nothing. */
public class ShopUrlUtil {

    public static boolean openUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        return Nav.from(context).toUri(url);
    }

    /** Opens an activity feed's detail page. */
    public static boolean openFeedUrl(Context context, String url) {
        return openUrl(context, url);
    }
}
