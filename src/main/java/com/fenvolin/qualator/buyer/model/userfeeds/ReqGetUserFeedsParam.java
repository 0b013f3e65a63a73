/*
 * Request parameters adding an author id, behind a getter and setter, and a boxed first-request
 * timestamp that stays null until set.
 */
package com.fenvolin.qualator.buyer.model.userfeeds;

import com.fenvolin.qualator.buyer.model.BaseVapRequestDO;

/**
 * 请求广场动态列表接口的参数类
 */
public class ReqGetUserFeedsParam extends BaseVapRequestDO {
    // 动态发布者id
    String authorId;
    public Long firstReqTimestamp;

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }
}
