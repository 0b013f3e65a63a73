/*
 * Wraps the result list of RelateShopBean entries for an item detail.
 */
package com.fenvolin.qualator.buyer.model.shop;

import java.util.List;

/**
 * 商品详情的相关店铺模型
 */
public class RelateShopsBean {

    public List<RelateShopBean> result;

}
