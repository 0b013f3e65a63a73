/*
 * Holds the items and paging offsets returned by a filter or search inside a shop.
 */
package com.fenvolin.qualator.buyer.model.shop;

import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选 搜索项返回
 */
public class WeiShopDetailFilterSearchBean {
    /**
     * Both fields start non-null, as an empty list and an offset with both counters at 0.
     */
    public List<WeiShopCommodityBean> items = new ArrayList<WeiShopCommodityBean>();
    public WeiShopOffsetBean offset = new WeiShopOffsetBean();
}
