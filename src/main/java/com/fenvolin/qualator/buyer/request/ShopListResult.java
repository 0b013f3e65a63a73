package com.fenvolin.qualator.buyer.request;

import com.fenvolin.qualator.buyer.model.SortOption;
import com.fenvolin.qualator.buyer.model.trading.TradingAreaShopBean;

import java.util.List;

/**
 * A page of a trading area's good shops: the list's title, the category and sort it answers,
 * the categories and sorts to choose from, and the shops.
 */
public class ShopListResult {
    public String title;
    public String category;
    public String sortType;
    public List<String> categories;
    public List<SortOption> sortOptions;
    public List<TradingAreaShopBean> shops;
}
