/*
 * Shop group whose constructor fixes its type to GOOD_SHOP_TYPE (0); shops starts as an empty list
 * and hasMore as false.
 */
package com.fenvolin.qualator.buyer.model.trading;

import java.util.ArrayList;
import java.util.List;

public class TradingAreaGoodShopGroup extends TradingAreaGroupBase{
    public boolean hasMore = false;
    public int position;

    public List<TradingAreaShopBean> shops = new ArrayList<>();

    public TradingAreaGoodShopGroup() {
        super(TradingAreaGroupBase.GOOD_SHOP_TYPE);
    }
}
