package com.jalnelix.android.wdb.main.thor.model;

/**
 * The new-feed counts as the feed service returns them to the main page; the same fields as the
 * buyer app's feed count.
 */
public class NewFeedCountBean extends com.fenvolin.qualator.buyer.model.feed.NewFeedCountBean {
}
