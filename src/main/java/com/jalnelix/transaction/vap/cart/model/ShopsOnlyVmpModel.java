package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A shop's promotions as an edit returns them.
 */
public class ShopsOnlyVmpModel implements Serializable {
    public String groupId;
    public ArrayList<ShopPromotionModel2> acts;
}
