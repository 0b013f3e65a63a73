package com.fenvolin.qualator.buyer.backuser.bean;

import com.fenvolin.qualator.buyer.request.BasePageRequest;

/**
 * 回头客推荐
 */
public class ListPopularItemsRequest extends BasePageRequest {

    /** 查询参数 **/
    public String shopId;//店铺id
}
