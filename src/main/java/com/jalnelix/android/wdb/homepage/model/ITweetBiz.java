package com.jalnelix.android.wdb.homepage.model;

import java.util.List;
import java.util.Map;

/**
 * Marks the feeds kept under a feed id as liked or no longer liked. Returns true when one changed.
 */
public interface ITweetBiz {
    boolean addTweet(String feedId, Map<String, List<HomeBaseFeedBean>> feedsById);

    boolean deleteTweet(String feedId, Map<String, List<HomeBaseFeedBean>> feedsById);
}
