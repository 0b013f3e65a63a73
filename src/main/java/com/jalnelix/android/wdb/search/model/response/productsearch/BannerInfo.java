package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;
import java.util.List;

/**
 * A banner of the results and the page it opens.
 */
public class BannerInfo implements Serializable {
    public String imgUrl;
    public String jumpUrl;
}
