package com.fenvolin.qualator.buyer.provider;

import com.fenvolin.qualator.buyer.model.FeedCostInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The last answer to each user's user tag request (UserTagRequest): what posting a feed costs
 * the user. Kept while the app runs, so that a page coming back knows it before its request
 * answers.
 */
public class FeedCostProvider {
    private static final Map<String, FeedCostInfo> COSTS = new HashMap<>();

    public FeedCostInfo getCost(String userId) {
        synchronized (COSTS) {
            return COSTS.get(userId);
        }
    }

    public void putCost(String userId, FeedCostInfo info) {
        synchronized (COSTS) {
            COSTS.put(userId, info);
        }
    }
}
