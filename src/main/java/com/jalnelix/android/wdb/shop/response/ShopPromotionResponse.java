package com.jalnelix.android.wdb.shop.response;

import java.io.Serializable;

/** Result of collect.shopPromotion: whether it worked and the follow text to show. */
public class ShopPromotionResponse implements Serializable {
    public boolean success;
    public String showContent;
    public String groupId;
}
