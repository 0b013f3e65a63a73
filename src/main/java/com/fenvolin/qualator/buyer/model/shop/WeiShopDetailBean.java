/*
 * Aggregates a shop detail response: the seller, the shop info, product categories, filter, paging
 * offsets, tags, suggested categories and a community group.
 */
package com.fenvolin.qualator.buyer.model.shop;

import com.jalnelix.expcommunity.vap.community.model.grouppage.CommunityGroupAllData;

import java.util.List;

/**
 * 微店详情
 */
public class WeiShopDetailBean implements IWeiShopDetailProtocol {
    //用户信息
    public WeiShopDetailSellerInfoBean user;
    //店铺信息
    public WeiShopDetailInfoBean shop;
    //商品列表
    public List<WeiShopDetailProductCategoryBean> categories;
    //筛选项
    public WeiShopDetailListFilterBean filter;
    //搜索分页信息
    public WeiShopOffsetBean offset;
    public WeiShopTgasBean shopTags;

    public List<ShopSuggestCategory> shopSuggestCategories;

    //添加超级粉丝群
    public CommunityGroupAllData userGroup;

    /**
     * Returns a fixed string, so every instance reports the same template type whatever its fields
     * hold.
     */
    @Override
    public String getWeiShopTemplateType() {
        return "1000";
    }
}
