/*
 * Holds one feed with its favorite flag and a system time kept as text.
 */
package com.fenvolin.qualator.buyer.model.feed;

public class FeedDetailBean {
    public BaseFeedBean feed;

    public boolean favorite;

    public String systemTime;
}
