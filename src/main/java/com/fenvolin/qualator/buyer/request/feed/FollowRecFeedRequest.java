/*
 * Extends the paging base request with one flag, insertAd, which is false by default.
 */
package com.fenvolin.qualator.buyer.request.feed;

import com.fenvolin.qualator.buyer.request.BasePageRequest;

/**
 * 获取今日新鲜
 */
public class FollowRecFeedRequest extends BasePageRequest {
	public boolean insertAd;
}
