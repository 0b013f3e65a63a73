package com.jalnelix.android.wdb.order.model;

import java.io.Serializable;

/**
 * Base of the order list rows (orders, comment orders, push prompt, "view more", empty card).
 */
public class CommodityItem implements CardTypeInterface, Serializable {
    public boolean exposed;
    private int cardType;

    @Override
    public int getCardType() {
        return cardType;
    }

    @Override
    public void setCardType(int cardType) {
        this.cardType = cardType;
    }
}
