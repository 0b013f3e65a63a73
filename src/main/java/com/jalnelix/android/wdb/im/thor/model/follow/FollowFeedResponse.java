package com.jalnelix.android.wdb.im.thor.model.follow;

/**
 * 关注用户消息流（buyerFavourList）的结果；AresService 只声明了这个接口，没有调用方读写它的字段
 */
public class FollowFeedResponse {
}
