/*
 * Feed wrapper around one offline activity card of type HomeOfflienBean.
 */
package com.fenvolin.qualator.buyer.model.feed;

public class HomeOfflineModel extends SupportTweetFeedBeanVap {
    public HomeOfflienBean feed;

}
