package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;
import java.util.List;

/**
 * Banners turning above the results; each opens its jumpUrl.
 */
public class SearchBannerViewDO implements Serializable {
    public int viewType;
    public List<Banner> bannerList;

    public static class Banner implements Serializable {
        public String pic;
        public String jumpUrl;
    }
}
