/*
 * Shop item list response: a server time, the nested item list, and two private collect flags with
 * accessors. The TAB_ID constants number the list tabs from 0 to 5; nothing in this class reads
 * them.
 */
package com.fenvolin.qualator.buyer.model.commodity;

import java.util.List;

/**
 *  店铺商品列表响应模型
 */
public class ShopItemsResponse {

    /**
     * A boxed Long, so it is null rather than 0 until set.
     */
    public Long systemTime;
    /**
     * 商品结构
     */
    public ShopCategoryGoods shopItems;

    private boolean collected;

    private boolean specialCollect;

    public static class ShopCategoryGoods {
        /**
         * 商品中的每一个元素
         */
        public List<WeiShopCommodityBean> items;
    }

    /**
     * 全部商品列表
     */
    public static final int TAB_ID_ALL = 0;
    /**
     * 热卖商品列表
     */
    public static final int TAB_ID_SOLD = 1;
    /**
     * 优惠商品列表
     */
    public static final int TAB_ID_DISCOUNT = 2;
    /**
     * 新晋商品列表
     */
    public static final int TAB_ID_NEW = 3;
    /**
     * 特卖商品列表
     */
    public static final int TAB_ID_SALE = 4;
    /**
     * 价格排序列表
     */
    public static final int TAB_ID_PRICE = 5;

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public boolean isSpecialCollect() {
        return specialCollect;
    }

    public void setSpecialCollect(boolean specialCollect) {
        this.specialCollect = specialCollect;
    }

    /**
     * Sets the collected state locally without any request, leaving collected true and
     * specialCollect false whatever they held before.
     */
    public void mockCollect() {
        collected = true ;
        specialCollect = false;
    }
}
