/*
 * Tag payload with id, name, shop count, recommendation reason and the tag's shop list.
 */
package com.fenvolin.qualator.buyer.model.feed;

import com.fenvolin.qualator.buyer.model.shop.HomeTagShopBean;

import java.util.List;

public class SingleTagBean {
    public String tagId;
    public String tag;
    public int shopNum;
    public String recReason;
    public List<HomeTagShopBean> shops;
}
