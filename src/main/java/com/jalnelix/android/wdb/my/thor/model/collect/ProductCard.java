package com.jalnelix.android.wdb.my.thor.model.collect;

import java.io.Serializable;

/**
 * A card in the product and recommendation lists. getCardType picks the row type: ProductInfo is 0,
 * recommendation items are 7 and the red envelope card is 14.
 */
public interface ProductCard extends Serializable {
    int getCardType();
}
