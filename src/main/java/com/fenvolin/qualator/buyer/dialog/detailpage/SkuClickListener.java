package com.fenvolin.qualator.buyer.dialog.detailpage;

import android.view.View;

import com.fenvolin.qualator.buyer.model.commodity.CommoditySkuBean;

/**
 * A tap on a SKU of the SKU dialog: counts the tap for the click report and selects (or clears) that SKU.
 */
class SkuClickListener implements View.OnClickListener {

    private final ProductSKUDialog dialog;
    private final CommoditySkuBean sku;

    SkuClickListener(ProductSKUDialog dialog, CommoditySkuBean sku) {
        this.dialog = dialog;
        this.sku = sku;
    }

    @Override
    public void onClick(View v) {
        String key = sku.id + "";
        Integer clicks = dialog.clickData.get(key);
        dialog.clickData.put(key, clicks == null ? 1 : clicks + 1);
        Object tag = v.getTag();
        if (tag instanceof Integer) {
            dialog.toggleSku((Integer) tag);
        }
    }
}
