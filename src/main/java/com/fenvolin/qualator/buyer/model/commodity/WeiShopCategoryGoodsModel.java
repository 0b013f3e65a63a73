/*
 * Mirrors a nested shop response in which the goods list sits at shopItemTab.shopItems.items and
 * the filter sits at shopInfo.shopExtendInfo.filter. Each nested class holds one uninitialized
 * field, so any level can be null and readers must check each step down.
 */
package com.fenvolin.qualator.buyer.model.commodity;

import com.fenvolin.qualator.buyer.model.shop.WeiShopDetailListFilterBean;

import java.util.List;

public class WeiShopCategoryGoodsModel {
    public ShopInfo shopInfo;
    public Long systemTime;
    public ShopCategoryGoodsBean shopItemTab;

    public static class ShopInfo {
        public ShopExtentInfo shopExtendInfo;
    }

    public static class ShopExtentInfo {
        public WeiShopDetailListFilterBean filter;
    }

    public static class ShopCategoryGoodsBean {
        public ShopCategoryGoods shopItems;
    }

    public static class ShopCategoryGoods {
        public List<WeiShopCommodityBean> items;
    }
}
