package com.jalnelix.android.wdb.my.thor.model.collect;

import java.io.Serializable;

/**
 * A shop-list row that carries only its type (titles, dividers, "more"); two cards of the same
 * type are equal, so a new card finds the one in the list.
 */
public class DefaultShopCard implements ShopCard, Serializable {
    private int cardType;

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    @Override
    public int getCardType() {
        return cardType;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DefaultShopCard && ((DefaultShopCard) o).cardType == cardType;
    }

    @Override
    public int hashCode() {
        return cardType;
    }
}
