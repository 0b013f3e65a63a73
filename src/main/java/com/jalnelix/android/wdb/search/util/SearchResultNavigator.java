package com.jalnelix.android.wdb.search.util;

import android.content.Context;
import android.text.TextUtils;

import com.jalnelix.android.wdb.route.RouteUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the result page (route "search_result") for a keyword, on the given tab.
 */
public final class SearchResultNavigator {

    public static final String ROUTE_SEARCH_RESULT = "search_result";

    private SearchResultNavigator() {
    }

    /**
     * The parameters are the ones SearchResultActivity reads: keyword, tab, source and from.
     * categoryId is the position of the chosen word, passed on as it is.
     */
    public static boolean navigate(Context context, String keyword, int categoryId, String tab, String source, String from) {
        Map<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        params.put("categoryId", String.valueOf(categoryId));
        if (!TextUtils.isEmpty(tab)) {
            params.put("tab", tab);
        }
        if (!TextUtils.isEmpty(source)) {
            params.put("source", source);
        }
        if (!TextUtils.isEmpty(from)) {
            params.put("from", from);
        }
        return RouteUtils.route(context, RouteUtils.getRouteURL(ROUTE_SEARCH_RESULT, params));
    }
}
