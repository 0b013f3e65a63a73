/*
 * Carries a seller reply to a saying, with the saying's id, its author's id and its like and
 * comment counts.
 */
package com.fenvolin.qualator.buyer.backuser.bean;

import com.jalnelix.vap.android.BaseRequest;

/**
 * 回复说说请求
 */
public class ReplySayingRequest extends BaseRequest {
    public String sayingAuthorId;//upUserId 谁的说说
    public long  sayingId; //说说id
    public String sellerReply;
    public int favourNum;
    public int commentNum;

}
