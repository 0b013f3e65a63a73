/*
 * Names the comment to delete by its long id.
 */
package com.fenvolin.qualator.buyer.backuser.bean;

import java.io.Serializable;

/**
 * 删除说说评论
 */
public class BackUserCancelCommentRequest implements Serializable {

    public long commentId;  //评论id
}
