/*
 * Holds position offsets for the search result list and builds its header view from the first
 * result item. The header kind depends on that item's viewType: 116 yields a single shop card or a
 * recommended-shop header, 107 yields a banner built from the whole list, and anything else yields
 * no header. All header views are created with the application context.
 */
package com.jalnelix.android.wdb.search.viewmodel;

import android.view.View;

import androidx.lifecycle.ViewModel;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.search.adapter.holder.item.RecommendShopHeadView;
import com.jalnelix.android.wdb.search.adapter.holder.item.SingleShopCard;
import com.jalnelix.android.wdb.search.model.SearchFilterInfo;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItem;
import com.jalnelix.android.wdb.search.view.SearchNewBanner;

import java.util.List;

public class SearchResultVM extends ViewModel {

    private int baseOffset;
    /**
     * Added to every total offset on top of baseOffset.
     */
    public int extraOffset;


    public void setOffsets(int baseOffset, int extraOffset) {
        this.baseOffset = baseOffset;
        this.extraOffset = extraOffset;
    }

    public int getBaseOffset() {
        return baseOffset;
    }

    /**
     * Sums both offsets with the item's adapter position; for baseOffset 3, position 5 and
     * extraOffset 2 the result is 10.
     */
    public int getTotalOffset(int itemPosition) {
        return baseOffset + itemPosition + extraOffset;
    }

    /**
     * Returns null when the list is null or empty or when the first item's viewType is neither 116
     * nor 107, so callers must handle a missing header.
     */
    public View createListHeaderView(List<SearchItem> dataList, SearchFilterInfo searchFilterInfo,
                               int adapterSize, boolean showTips) {
        View view = null;
        if (dataList != null && !dataList.isEmpty()) {
            SearchItem totalItem = dataList.get(0);
            if (totalItem.viewType == 116) {
                // Zero or one nested item gives the single shop card; for example, an item with 3
                // nested entries goes to the recommend header instead.
                if (totalItem.items.size() <= 1) {
                    view = createSingleShopView(totalItem);
                } else {
                    view = createRecommendHeadView(totalItem);
                }
            } else if (totalItem.viewType == 107) {
                SearchNewBanner banner = new SearchNewBanner(AppUtil.getAppContext());
                // The banner receives the full list, not just the first item, together with the
                // filter info and tips flag.
                banner.setTopicView(dataList, searchFilterInfo, showTips);
                view = banner;
            }
        }
        return view;
    }

    public View createSingleShopView(SearchItem item) {
        SingleShopCard singleShopCard = new SingleShopCard(AppUtil.getAppContext());
        singleShopCard.setData(item);
        return singleShopCard;
    }

    public View createRecommendHeadView(SearchItem item) {
        RecommendShopHeadView headView = new RecommendShopHeadView(AppUtil.getAppContext());
        headView.setData(item);
        return headView;
    }
}
