/*
 * Group payload: name, id, recommendation reason, creator, element count, a hide value and its
 * shops.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.fenvolin.qualator.buyer.model.shop.HomeTagShopBean;

import java.util.List;

public class SingleCollectBean {
    public String groupName;
    public String groupId;
    public String recommendReason;
    public FeedCreaterInfo creator;
    public int eleNum;
    public int hide;
    public List<HomeTagShopBean> shops;
}
