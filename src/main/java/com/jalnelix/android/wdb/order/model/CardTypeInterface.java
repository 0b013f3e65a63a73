package com.jalnelix.android.wdb.order.model;

/**
 * A row of the order lists; its card type picks the view holder that shows it.
 */
public interface CardTypeInterface {
    int getCardType();

    void setCardType(int cardType);
}
