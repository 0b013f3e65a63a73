package com.fenvolin.qualator.buyer.request;

import com.fenvolin.qualator.buyer.model.trading.TradingAreaHotProductBean;

import java.util.List;

/** A page of a trading area's goods of one category. */
public class ItemListResult {
    public String category;
    public List<TradingAreaHotProductBean> items;
}
