package com.jalnelix.android.wdb.search.util;

import android.util.LruCache;

import com.jalnelix.android.wdb.search.model.response.SearchSuggestBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Turns the search history cache into a list, most recently used first.
 */
public final class SuggestCacheUtil {

    private SuggestCacheUtil() {
    }

    /**
     * snapshot() lists entries from least to most recently used, so the list is built backwards.
     * A null cache gives an empty list.
     */
    public static List<SearchSuggestBean> toSuggestList(LruCache cache) {
        List<SearchSuggestBean> result = new ArrayList<>();
        if (cache == null) {
            return result;
        }
        List<Object> values = new ArrayList<>();
        for (Object entry : cache.snapshot().entrySet()) {
            values.add(((Map.Entry) entry).getValue());
        }
        for (int i = values.size() - 1; i >= 0; i--) {
            Object value = values.get(i);
            if (value instanceof SearchSuggestBean) {
                result.add((SearchSuggestBean) value);
            }
        }
        return result;
    }
}
