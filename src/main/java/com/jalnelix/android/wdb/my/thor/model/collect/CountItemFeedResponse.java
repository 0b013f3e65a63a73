package com.jalnelix.android.wdb.my.thor.model.collect;

import java.util.List;

/**
 * The activity card on top of the collections: how many updates (feedCount) the collected
 * products have, with a few of them for the icons. Its card type is 17.
 */
public class CountItemFeedResponse implements ProductCard {
    public static final int CARD_TYPE_ACTIVE = 17;

    public long feedCount;
    public List<ProductInfo> itemList;

    @Override
    public int getCardType() {
        return CARD_TYPE_ACTIVE;
    }
}
