package com.jalnelix.android.wdb.follow.request;

import com.fenvolin.qualator.buyer.request.feed.*;

import java.io.Serializable;

/**
 * feedId is a primitive and always has a value. parentId and replyId are boxed Longs that stay
 * null when not given.
 */
public class AddFeedCommentRequest implements Serializable {

    // 动态ID
    public long feedId;
    // 评论主楼层ID
    public Long parentId;
    // 回复ID
    public Long replyId;
    // 动态作者ID
    public String feedAuthorId;
    // 评论内容
    public String content;

}
