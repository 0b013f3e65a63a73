package com.jalnelix.android.wdb.search.model.response.shop;

import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItemDO;

import java.io.Serializable;
import java.util.List;

/**
 * A row of the shop results: a shop card (viewType 119) with its hot goods and video, a row of
 * shop groups (120) under its title, or the correction words (1001).
 */
public class SearchShopBean implements Serializable {
    public int viewType;
    public Shop shopInfo;
    public List<SearchItemDO> hotItems;
    public VideoInfo videoInfo;
    public String title;
    public List<ShopGroup> shopGroups;
    public List<String> correctionWords;
}
