/*
 * Provider info extending VapFeedShopInfoBean with an int favedNum count.
 */
package com.fenvolin.qualator.buyer.model.userfeeds;

import com.fenvolin.qualator.buyer.model.feed.VapFeedShopInfoBean;

/**
 * 提供方的信息，服务端定义的类
 */
public class GetFeedProviderDO extends VapFeedShopInfoBean {
    public int favedNum;
}
