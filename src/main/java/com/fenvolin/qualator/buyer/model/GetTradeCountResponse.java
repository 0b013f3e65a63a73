/*
 * Response holding a trade count and a friend flag.
 */
package com.fenvolin.qualator.buyer.model;

public class GetTradeCountResponse{

    public int tradeCount;

    public boolean friend;
}
