package com.jalnelix.android.wdb.follow.request;

import com.fenvolin.qualator.buyer.request.feed.*;

import java.io.Serializable;

/**
 * feedAuthorId is a long here but a String in the other comment requests, so callers must convert.
 */
public class DelFeedCommentRequest implements Serializable {

    // 评论ID
    public long commentId;

    // 动态作者ID
    public long feedAuthorId;
}
