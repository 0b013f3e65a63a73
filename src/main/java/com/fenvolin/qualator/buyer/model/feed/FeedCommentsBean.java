package com.fenvolin.qualator.buyer.model.feed;

import java.util.List;

/**
 * Wrapper for one feed's comments; the list is null when the JSON omits it.
 */
public class FeedCommentsBean {
    public List<FeedOneCommentBean> comments;      // feed 最新评论列表
    public long totalNum;                          // 评论总数, replies included
    public long requestTime;                       // 服务端本次查询的时间，之后的分页沿用
}
