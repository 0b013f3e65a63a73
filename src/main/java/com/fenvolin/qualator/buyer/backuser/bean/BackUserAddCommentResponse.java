/*
 * Wraps a single BackUserCommentInfo as the comment field.
 */
package com.fenvolin.qualator.buyer.backuser.bean;

import java.io.Serializable;

public class BackUserAddCommentResponse implements Serializable {
    public BackUserCommentInfo comment;//评论数据
}
