package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;
import java.util.List;

/**
 * The content cards (feeds) shown with a shop or word card; three are shown.
 */
public class SearchContentItemDO implements Serializable {
    public int viewType;
    public List<FeedContentBean> contents;
    public int hitType;
}
