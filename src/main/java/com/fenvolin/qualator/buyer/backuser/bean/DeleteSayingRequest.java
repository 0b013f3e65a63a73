package com.fenvolin.qualator.buyer.backuser.bean;

import com.jalnelix.vap.android.BaseRequest;

/**
 * 删除说说请求
 */
public class DeleteSayingRequest extends BaseRequest {

    /** 查询参数 **/
    public String sayingId;//说说的id
}
