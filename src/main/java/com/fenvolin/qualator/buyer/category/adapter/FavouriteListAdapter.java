package com.fenvolin.qualator.buyer.category.adapter;

import com.fenvolin.qualator.buyer.category.bean.response.CategoryInfoResponse;

import java.util.List;

/**
 * This week's favourite shop groups: the group, why it is recommended and its first shop's logo.
 */
public class FavouriteListAdapter extends CategoryRowAdapter<CategoryInfoResponse.WeeklyFavourity> {

    public FavouriteListAdapter(List<CategoryInfoResponse.WeeklyFavourity> favourites) {
        super(favourites);
    }

    @Override
    protected String imageOf(CategoryInfoResponse.WeeklyFavourity item) {
        List<CategoryInfoResponse.Shop> shops = item.getBaseShops();
        if (shops != null && !shops.isEmpty()) {
            return shops.get(0).getShopLogo();
        }
        return item.getAuthorInfo() == null ? null : item.getAuthorInfo().getAuthorLogo();
    }

    @Override
    protected String titleOf(CategoryInfoResponse.WeeklyFavourity item) {
        return item.getGroupName();
    }

    @Override
    protected String descOf(CategoryInfoResponse.WeeklyFavourity item) {
        return item.getShopNum() + "家店 · " + (item.getRecommendReason() == null ? "" : item.getRecommendReason());
    }
}
