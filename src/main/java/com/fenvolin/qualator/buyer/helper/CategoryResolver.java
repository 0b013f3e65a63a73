package com.fenvolin.qualator.buyer.helper;

import com.fenvolin.qualator.buyer.model.ProductInfo;

/**
 * The kind of a collected goods row that the collections' click event reports: a goods sold
 * together with others, a discounted one, or a plain one.
 */
public final class CategoryResolver {

    private CategoryResolver() {
    }

    public static String resolve(ProductInfo info) {
        if (info.isShowTogetherBuy) {
            return "together_buy";
        }
        return info.isPreference ? "preference" : "normal";
    }
}
