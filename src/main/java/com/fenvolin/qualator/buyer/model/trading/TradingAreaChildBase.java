/*
 * Plain holder for one int type code, zero unless assigned.
 */
package com.fenvolin.qualator.buyer.model.trading;

public class TradingAreaChildBase {
    public int type;

}
