package com.fenvolin.qualator.buyer.category.adapter;

import android.view.View;

import com.fenvolin.qualator.buyer.category.bean.response.CategoryInfoResponse;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Recommended shops; a tap opens the shop.
 */
public class ShopListAdapter extends CategoryRowAdapter<CategoryInfoResponse.RecShop> {

    public ShopListAdapter(List<CategoryInfoResponse.RecShop> shops) {
        super(shops);
    }

    @Override
    protected String imageOf(CategoryInfoResponse.RecShop item) {
        return item.getShopLogo();
    }

    @Override
    protected String titleOf(CategoryInfoResponse.RecShop item) {
        return item.getShopName();
    }

    @Override
    protected String descOf(CategoryInfoResponse.RecShop item) {
        return item.getFavoriteCount() + "人收藏 · " + (item.getShopNote() == null ? "" : item.getShopNote());
    }

    @Override
    protected void onRowClick(View view, CategoryInfoResponse.RecShop item) {
        Map<String, String> params = new HashMap<>();
        params.put("shopId", item.getShopId());
        WDBRoute.shopDetail(view.getContext(), params);
    }
}
