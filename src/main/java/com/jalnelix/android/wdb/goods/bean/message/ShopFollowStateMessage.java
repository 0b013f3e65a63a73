package com.jalnelix.android.wdb.goods.bean.message;


/**
 * Message that the buyer followed or unfollowed the shop, so every follow button of the page shows it.
 */
public class ShopFollowStateMessage {
    public boolean isFollow;
}
