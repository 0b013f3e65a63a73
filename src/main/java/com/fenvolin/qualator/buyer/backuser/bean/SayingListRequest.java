/*
 * Requests one page of a shop's sayings, optionally with top sayings first.
 */
package com.fenvolin.qualator.buyer.backuser.bean;

import com.jalnelix.vap.android.BaseRequest;

/**
 * 说说列表请求
 */
public class SayingListRequest extends BaseRequest {
    public String shopId;

    public int page ;
    /**
     * Ten per page unless set otherwise.
     */
    public int limit = 10;

    public boolean topSayingFirst;
    /**
     * Prints limit, page and shopId only; topSayingFirst is not shown.
     */
    @Override
    public String toString() {
        return "SayingListRequest{" +
                "limit=" + limit +
                ", page=" + page +
                ", shopId='" + shopId + '\'' +
                '}';
    }
}
