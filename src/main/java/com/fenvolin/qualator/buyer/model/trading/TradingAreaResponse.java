/*
 * Response wrapper holding the trading-area data and the server time string.
 */
package com.fenvolin.qualator.buyer.model.trading;

public class TradingAreaResponse {
    public TradingAreaBean data;
    public String systemTime;

}
