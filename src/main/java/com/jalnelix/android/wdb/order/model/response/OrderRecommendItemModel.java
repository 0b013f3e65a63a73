package com.jalnelix.android.wdb.order.model.response;

import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.order.model.CardTypeInterface;

/**
 * A "guess you like" good shown among the order cards; its card type is its view type, or one of
 * the order lists' own header types (1001 separator line, 1014 title).
 */
public class OrderRecommendItemModel extends RecommendItemModel implements CardTypeInterface {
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
