/*
 * Comments on a saying; the boxed replyId may stay null.
 */
package com.fenvolin.qualator.buyer.backuser.bean;

import java.io.Serializable;

public class BackUserAddCommentRequest implements Serializable {

    public long sayingId; //说说id
    public String content;//评论内容
    public Long replyId;//回复评论的id
}
