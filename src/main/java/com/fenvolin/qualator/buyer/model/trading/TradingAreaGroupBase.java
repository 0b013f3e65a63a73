/*
 * Base for groups tagged by an int type code, 0 or 1 defined here, that each subclass passes to
 * the constructor.
 */
package com.fenvolin.qualator.buyer.model.trading;

public class TradingAreaGroupBase {

    public static final int GOOD_SHOP_TYPE = 0;
    public static final int HOT_PRODUCT_TYPE = 1;


    public String titleName;
    public boolean showTitle;
    public int type;

    public TradingAreaGroupBase(int type) {
        this.type = type;
    }
}
