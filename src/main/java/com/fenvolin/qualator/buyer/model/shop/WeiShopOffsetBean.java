/*
 * Keeps two int paging offsets for a shop's product list, both 0 by default.
 */
package com.fenvolin.qualator.buyer.model.shop;

/**
 * 微店的商品分页信息
 */
public class WeiShopOffsetBean {
    public int fxOffset;
    public int wdOffset;
}
