package com.fenvolin.qualator.buyer.model.feed;

import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;

import java.io.Serializable;

/**
 * 上新 打折 的 item
 **/
public class DiscountAndUpdateFeedItems extends WeiShopCommodityBean implements Serializable {

}
