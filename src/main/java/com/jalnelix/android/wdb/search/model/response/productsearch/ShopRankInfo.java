package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;
import java.util.List;

/**
 * The shop ranking a result shop stands in, and its page.
 */
public class ShopRankInfo implements Serializable {
    public String name;
    public String jumpUrl;
}
