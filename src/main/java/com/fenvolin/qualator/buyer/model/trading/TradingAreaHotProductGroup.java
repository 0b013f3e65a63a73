/*
 * Hot product group whose constructor fixes its type to HOT_PRODUCT_TYPE (1); products starts as
 * an empty list.
 */
package com.fenvolin.qualator.buyer.model.trading;

import java.util.ArrayList;
import java.util.List;

public class TradingAreaHotProductGroup extends TradingAreaGroupBase{
    public List<TradingAreaHotProductBean> products = new ArrayList<TradingAreaHotProductBean>();
    public TradingAreaHotProductGroup() {
        super(TradingAreaGroupBase.HOT_PRODUCT_TYPE);
    }
}
