/*
 * Pairs two product beans, a left and a right one, in one entry.
 */
package com.fenvolin.qualator.buyer.model.trading;

public class TradingAreaHotProductListItemBean {
    public TradingAreaHotProductBean leftBean;
    public TradingAreaHotProductBean rightBean;
}
