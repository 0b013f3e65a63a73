package com.fenvolin.qualator.buyer.backuser.bean;

import com.jalnelix.vap.android.BaseRequest;

/**
 * 回头客的说说底部结果集的请求参数
 */
public class BackBuyListRequest extends BaseRequest{

    /** 查询参数 **/
    public String shopId;//店铺id
}
