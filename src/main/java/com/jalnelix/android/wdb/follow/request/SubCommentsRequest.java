package com.jalnelix.android.wdb.follow.request;

import com.fenvolin.qualator.buyer.request.feed.*;

import com.fenvolin.qualator.buyer.request.BasePageRequest;

/**
 * feedAuthorId is a String here, matching FeedCommentsRequest.
 */
public class SubCommentsRequest extends BasePageRequest {
    // 评论ID
    public long commentId;
    // 动态作者ID
    public String feedAuthorId;
}
