package com.fenvolin.qualator.buyer.view.commodity.detailchild;

import android.view.View;

import com.fenvolin.qualator.buyer.goodsdetail.bean.description.DescriptionGoodsBean;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.HashMap;
import java.util.Map;

/**
 * A tap on a goods inside a goods description opens that goods' detail page.
 */
class CommodityClickListener implements View.OnClickListener {
    private final CommodityChildView view;
    private final DescriptionGoodsBean bean;

    CommodityClickListener(CommodityChildView view, DescriptionGoodsBean bean) {
        this.view = view;
        this.bean = bean;
    }

    @Override
    public void onClick(View v) {
        Map<String, String> params = new HashMap<>();
        params.put("product_id", bean.itemId);
        WDBRoute.goodsDetail(view.getContext(), params);
    }
}
