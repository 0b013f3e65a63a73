/*
 * Requests one page of a saying's comments, sized by limit.
 */
package com.fenvolin.qualator.buyer.backuser.bean;

import java.io.Serializable;

/**
 * 说说评论请求参数
 */
public class BackUserCommentRequest implements Serializable {

    public long sayingId; //说说Id
    public int page;
    public int limit;
}
