package com.fenvolin.qualator.buyer.request;

import com.fenvolin.qualator.buyer.model.feed.NearbyPageData;

/**
 * The reply to a nearby feed request: one page of feeds near the place asked for.
 */
public class NearbyFeedResponse {
    public NearbyPageData data;
}
