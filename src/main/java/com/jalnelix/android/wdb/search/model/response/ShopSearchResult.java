package com.jalnelix.android.wdb.search.model.response;

import com.jalnelix.android.wdb.search.model.response.productsearch.RespSearchItemResult;
import com.jalnelix.android.wdb.search.model.response.shop.SearchShopBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the shop search: the shop rows, the correction words and the header (the brand's
 * shop or a banner).
 */
public class ShopSearchResult implements Serializable {
    public ArrayList<SearchShopBean> viewContainer;
    public List<String> correctionWords;
    public RespSearchItemResult.BrandProtectionView brandProtectionView;
    public BannerView bannerView;

    public static class BannerView implements Serializable {
        public BannerVO bannerVO;
    }

    public static class BannerVO implements Serializable {
        public String pic;
        public String jumpUrl;
    }
}
