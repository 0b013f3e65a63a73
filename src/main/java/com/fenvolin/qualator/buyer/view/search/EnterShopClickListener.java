package com.fenvolin.qualator.buyer.view.search;

import android.view.View;

import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.HashMap;
import java.util.Map;

/**
 * The header's "enter the shop": opens the detail of the shop the header shows.
 */
class EnterShopClickListener implements View.OnClickListener {

    private final SearchHeaderView header;

    EnterShopClickListener(SearchHeaderView header) {
        this.header = header;
    }

    @Override
    public void onClick(View v) {
        Map<String, String> data = new HashMap<>();
        data.put("shop_id", header.shopId);
        WDBRoute.shopDetail(v.getContext(), data);
    }
}
