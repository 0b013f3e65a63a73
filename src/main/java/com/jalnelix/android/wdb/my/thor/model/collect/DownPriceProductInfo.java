package com.jalnelix.android.wdb.my.thor.model.collect;

/**
 * A collected product whose price dropped. It is a product row like ProductInfo (same identity by
 * item id) with card type 12, so the list shows it in the price-drop group.
 */
public class DownPriceProductInfo extends ProductInfo {
    public static final int CARD_TYPE_DOWN_PRICE = 12;

    @Override
    public int getCardType() {
        return CARD_TYPE_DOWN_PRICE;
    }
}
