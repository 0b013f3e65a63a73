package com.jalnelix.android.wdb.homepage.model;

import java.util.List;
import java.util.Map;

/**
 * Marks the feeds of a shop as collected or no longer collected. Returns true when one changed.
 */
public interface ICollectShopBiz {
    boolean collectShopVap(String shopId, Map<String, List<HomeBaseFeedBean>> feedsByShop);

    boolean cancelCollectShopVap(String shopId, Map<String, List<HomeBaseFeedBean>> feedsByShop);
}
