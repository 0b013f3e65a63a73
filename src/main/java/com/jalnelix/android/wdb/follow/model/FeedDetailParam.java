package com.jalnelix.android.wdb.follow.model;

/**
 * The feed detail parameters of {@link com.fenvolin.qualator.buyer.request.feed.FeedDetailParam}, under the name the
 * follow code uses.
 */
public class FeedDetailParam extends com.fenvolin.qualator.buyer.request.feed.FeedDetailParam {
}
