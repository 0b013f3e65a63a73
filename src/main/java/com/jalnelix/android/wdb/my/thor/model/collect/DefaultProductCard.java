package com.jalnelix.android.wdb.my.thor.model.collect;

/**
 * A row of the collections list that carries no data of its own, only its type: 1 the price-drop
 * header, 2 the collection header with the menu, 3 the recommendation header, 4 "show more
 * price-drop items", 5 an extra button, 6 the invalid-items header.
 */
public class DefaultProductCard implements ProductCard {
    private int cardType;

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    @Override
    public int getCardType() {
        return cardType;
    }
}
