package com.fenvolin.qualator.buyer.tracker;

import android.content.Context;
import android.text.TextUtils;

import com.jalnelix.android.lib.ut.WDUT;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the older feed pages' clicks (an author, a shop, a goods) as click events of the app's
 * tracking; each event carries the map its caller gives, with the reqID that says where it came
 * from.
 */
public final class FeedEventTracker {

    private FeedEventTracker() {
    }

    public static void onAuthorClick(Context context, String authorId, String reqId, String spoor, String extInfo) {
        Map<String, String> map = new HashMap<>();
        map.put("author_id", authorId);
        map.put("reqID", reqId);
        if (!TextUtils.isEmpty(spoor)) {
            map.put("spoor", spoor);
        }
        if (!TextUtils.isEmpty(extInfo)) {
            map.put("extInfo", extInfo);
        }
        WDUT.commitClickEvent("FEED_author", map);
    }

    public static void reportShopEvent(Context context, Map<String, String> map) {
        WDUT.commitClickEvent("FEED_shop", map);
    }

    public static void reportProductEvent(Context context, Map<String, String> map) {
        WDUT.commitClickEvent("FEED_product", map);
    }
}
