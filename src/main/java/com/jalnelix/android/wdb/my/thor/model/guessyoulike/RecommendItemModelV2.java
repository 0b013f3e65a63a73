package com.jalnelix.android.wdb.my.thor.model.guessyoulike;

import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.my.thor.model.collect.ProductCard;

/**
 * A "guess you like" item of the My page and the collections. Its card type is 7, and the adapters
 * take the view type from its viewType through the recommend holder factory.
 */
public class RecommendItemModelV2 extends RecommendItemModel implements ProductCard {
    public static final int CARD_TYPE_RECOMMEND = 7;

    @Override
    public int getCardType() {
        return CARD_TYPE_RECOMMEND;
    }
}
