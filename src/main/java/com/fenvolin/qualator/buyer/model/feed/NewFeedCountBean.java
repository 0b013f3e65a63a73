/*
 * Holds the three int counts returned by the new-feed request.
 */
package com.fenvolin.qualator.buyer.model.feed;

/**
 * 获取新的feed数量回包
 */
public class NewFeedCountBean {
	
	public int count;  //新的未读feed数（关注店铺）
	public int unReadNumAboutCommentNotice; //是否有新通知
	public int newIndexGroupStateCount; //是否有新鲜状
}
