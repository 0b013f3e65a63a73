/*
 * Shop theme with a thumbnail, a group id, a page url, a description and its shops. next and prev
 * link themes into a chain that runs both ways.
 */
package com.fenvolin.qualator.buyer.model;

import com.fenvolin.qualator.buyer.model.trading.TradingAreaShopBean;

import java.util.ArrayList;
import java.util.List;

public class GoodShopThemeBean {
    public String thumbnail;
    public String groupId;
    public String html5Url;
    public String description;
    public String name;
    public List<TradingAreaShopBean> shops;

    public GoodShopThemeBean next;
    public GoodShopThemeBean prev;

    /**
     * shops starts empty, so it is not null after construction unless it is reassigned.
     */
    public GoodShopThemeBean() {
        shops = new ArrayList<>();
    }
}
