package com.fenvolin.qualator.buyer.model.feed;

/**
 * 获取用户是否购买过店铺以及配置信息
 */
public class PublishShopResult {
    /**
     * 错误码
     */
    public Integer errorCode;
    /**
     * 跳转路径
     */
    public String url;
    /**
     * 是否成功
     */
    public Boolean success;
    /**
     * 价格
     */
    public String price;
}
