/*
 * Accepts a response only when it, its default model, and that model's item and shop info are all
 * non-null.
 */
package com.jalnelix.android.wdb.goods.util;

import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;

public class ItemInfoValidator {
    public static boolean isValid(ItemInfoResponse response){
        return response != null && response.defaultModel != null
                && response.defaultModel.itemInfo != null
                && response.defaultModel.shopInfo != null;
    }
}
