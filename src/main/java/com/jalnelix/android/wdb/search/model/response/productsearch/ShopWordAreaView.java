package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;
import java.util.List;

/**
 * The shop card put above the results when the keyword names a shop: the shop, its banners, its
 * goods and its content.
 */
public class ShopWordAreaView implements Serializable {
    public TopShopInfoView topShopInfoView;
    public SearchBannerViewDO topShopBannerView;
    public TopShopItemsView topShopItemsView;
    public SearchContentItemDO topShopContentsView;

    public static class TopShopInfoView implements Serializable {
        public int viewType;
        public RelateShopDO shopInfo;
    }

    public static class TopShopItemsView implements Serializable {
        public int viewType;
        public List<SearchItemDO> items;
    }
}
