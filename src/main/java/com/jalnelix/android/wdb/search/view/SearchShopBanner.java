package com.jalnelix.android.wdb.search.view;

import android.content.Context;

import com.jalnelix.android.wdb.search.model.SearchFilterInfo;
import com.jalnelix.android.wdb.search.model.response.ShopSearchResult;

/**
 * The brand's shop header of the shop results.
 */
public class SearchShopBanner extends SearchShopProtectView {

    public SearchShopBanner(Context context) {
        super(context);
    }

    public void updateHead(ShopSearchResult result, SearchFilterInfo filterInfo) {
        updateHead(result == null ? null : result.brandProtectionView, filterInfo);
    }
}
