/*
 * Wraps the list of recommended commodities; a newly constructed instance starts with an empty
 * ArrayList rather than null, so it can be iterated before any items are added.
 */
package com.fenvolin.qualator.buyer.goodsdetail.bean.response;

import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RecommendGoodsResponse implements Serializable {

    public List<WeiShopCommodityBean> recItemList = new ArrayList<WeiShopCommodityBean>();

}
