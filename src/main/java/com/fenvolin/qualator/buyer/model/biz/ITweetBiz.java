/*
 * Declares like and unlike operations that update in-memory feed beans found under a feed id.
 */
package com.fenvolin.qualator.buyer.model.biz;

import com.fenvolin.qualator.buyer.model.feed.BaseFeedBean;

import java.util.List;
import java.util.Map;

/**
 * 类描述 : 动态点赞接口类
 */
public interface ITweetBiz {

    boolean deleteTweet(String feedId, Map<String, List<BaseFeedBean>> mapUpdateItems);

    boolean addTweet(String feedId, Map<String, List<BaseFeedBean>> mapUpdateItems);
}
