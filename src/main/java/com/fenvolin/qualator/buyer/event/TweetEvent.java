package com.fenvolin.qualator.buyer.event;

import java.io.Serializable;

/**
 * Posted on "main_feed_tab_tweet_message" when the user likes (tweeted) or unlikes a dynamic.
 */
public class TweetEvent implements Serializable {
    public String feedId;
    public boolean tweeted;
}
