/*
 * Holds the users linked to a feed detail row; the list starts empty, so it can be added to
 * without a null check.
 */
package com.fenvolin.qualator.buyer.model.feed;

import java.util.ArrayList;
import java.util.List;

public class FeedDetailRowTweetBean {
    public List<TweetUserInfoBean> tweetUsers = new ArrayList<TweetUserInfoBean>();  //feeds关联微店
}
