/*
 * Feed entry whose feed field carries one GuessYouLikeItemBean payload.
 */
package com.fenvolin.qualator.buyer.model.feed;

public class GuessYouLikeModel extends SupportTweetFeedBeanVap {
    public GuessYouLikeItemBean feed;
}
