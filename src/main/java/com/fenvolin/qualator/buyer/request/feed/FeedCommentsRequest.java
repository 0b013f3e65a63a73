/*
 * Paged comment query for one feed, adding its own page, limit, sub-comment count, sort order and
 * first-load time to the paging base class.
 */
package com.fenvolin.qualator.buyer.request.feed;

import com.fenvolin.qualator.buyer.request.BasePageRequest;

public class FeedCommentsRequest extends BasePageRequest {

    // 动态主体ID
    public long feedId;
    public int page;
    public int limit;
    public int subCommentNum;
    // 动态作者ID
    public String feedAuthorId;
    // 定位到的评论（仅第一页）、排序方式、首次加载的时间
    public String topCommentId;
    public int orderType;
    public long lastReqTime;

}
