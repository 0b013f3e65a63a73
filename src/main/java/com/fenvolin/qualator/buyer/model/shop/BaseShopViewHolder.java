/*
 * Stores a typeId whose two given values are 1 for category goods and 2 for related shops.
 */
package com.fenvolin.qualator.buyer.model.shop;

public class BaseShopViewHolder {
    public static final int CATEGORY_GOODS_TYPE = 1;
    public static final int RELATE_SHOPS_TYPE = 2;
    public int typeId;
    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }
}
