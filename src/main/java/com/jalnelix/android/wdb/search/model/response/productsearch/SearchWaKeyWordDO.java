package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;

/**
 * The header of a doll keyword: a banner, the doll's card and related content.
 */
public class SearchWaKeyWordDO implements Serializable {
    public SearchBannerViewDO topBannerView;
    public WaInfoView waInfoView;
    public SearchContentItemDO waRelatedContentView;
}
