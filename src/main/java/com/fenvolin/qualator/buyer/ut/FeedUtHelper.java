package com.fenvolin.qualator.buyer.ut;

import android.text.TextUtils;

import com.fenvolin.qualator.buyer.model.feed.BaseFeedBean;

import java.util.Map;

/**
 * The exposure parameters of a feed card: its kind, its place in the list and what the server sent to
 * trace it (action id, ad key, spoor), plus the city and tag of the list it was shown in.
 */
public class FeedUtHelper {

    private FeedUtHelper() {
    }

    /** Fills the map (cleared first) with the card's parameters and returns it. */
    public static <M extends Map<String, String>> M fillParams(M map, BaseFeedBean feed) {
        map.clear();
        if (feed == null) {
            return map;
        }
        map.put("cardType", String.valueOf(feed.frontType));
        map.put("position", String.valueOf(feed.position));
        putIfSet(map, "actionId", feed.actionId);
        putIfSet(map, "adsk", feed.adsk);
        putIfSet(map, "spoor", feed.spoor);
        putIfSet(map, "city", feed.currentCity);
        return map;
    }

    /** The card's parameters and, when given, the tab the list belongs to. */
    public static <M extends Map<String, String>> M fillFeedParams(M map, BaseFeedBean feed, String tabType) {
        fillParams(map, feed);
        putIfSet(map, "tabType", tabType);
        return map;
    }

    /** The card's parameters and the tag whose list showed it. */
    public static <M extends Map<String, String>> M buildFeedArgs(M map, BaseFeedBean feed, String tagId) {
        fillParams(map, feed);
        putIfSet(map, "tagId", tagId);
        return map;
    }

    private static void putIfSet(Map<String, String> map, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }
}
