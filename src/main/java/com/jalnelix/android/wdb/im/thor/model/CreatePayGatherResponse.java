package com.jalnelix.android.wdb.im.thor.model;

/**
 * 聊天里发起收款的结果：失败时带 errMsg，成功时带店铺名、店铺头像与付款链接
 */
public class CreatePayGatherResponse {
    public String errMsg;
    public String shopName;
    public String shopLogo;
    public String url;
}
