package com.jalnelix.android.wdb.follow.model;

import com.fenvolin.qualator.buyer.model.feed.*;

import java.util.List;

/**
 * Wrapper for one feed's comments; the list is null when the JSON omits it.
 */
public class FeedCommentsBean {
    public List<FeedOneCommentBean> comments;      // feed 最新评论列表
}
