package com.fenvolin.qualator.buyer.provider;

import com.fenvolin.qualator.buyer.model.feed.FeedPageData;

import java.util.HashMap;
import java.util.Map;

/**
 * The last first page of each tag's feeds (FeedListRequest), kept while the app runs so that a
 * tag's page coming back shows it before its request answers.
 */
public class FeedListProvider {
    private static final Map<String, FeedPageData> FIRST_PAGES = new HashMap<>();

    public FeedPageData getFirstPage(String tag) {
        synchronized (FIRST_PAGES) {
            return FIRST_PAGES.get(tag);
        }
    }

    public void putFirstPage(String tag, FeedPageData page) {
        synchronized (FIRST_PAGES) {
            FIRST_PAGES.put(tag, page);
        }
    }
}
