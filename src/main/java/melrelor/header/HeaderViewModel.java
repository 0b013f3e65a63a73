/*
 * Keeps two integers used to turn a position into an index, and builds the header view for a
 * search result list from its first item. createHeaderView picks the view from that item's
 * viewType and hands the shop-card cases to the two creator methods. Every view is built on the
 * application context.
 */
package melrelor.header;

import android.view.View;

import androidx.lifecycle.ViewModel;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.search.adapter.holder.item.RecommendShopHeadView;
import com.jalnelix.android.wdb.search.adapter.holder.item.SingleShopCard;
import com.jalnelix.android.wdb.search.model.SearchFilterInfo;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItem;
import com.jalnelix.android.wdb.search.view.SearchNewBanner;

import java.util.List;

public class HeaderViewModel extends ViewModel {
    private int base;
    public int offset;

    public void setBaseAndOffset(int base, int offset) {
        this.base = base;
        this.offset = offset;
    }

    public int getBase() {
        return this.base;
    }

    /**
     * This is a plain sum with no bounds check; for example, base 2, position 3 and offset 1 give
     * 6.
     */
    public int computeIndex(int position) {
        return this.base + position + this.offset;
    }


    public View createHeaderView(List<SearchItem> items, SearchFilterInfo info, int base, boolean isShowHotWords) {
        if (items == null || items.isEmpty()) {
            return null;
        } else {
            SearchItem headItem = items.get(0);
            if (headItem.viewType == 116) {//店铺卡片
                // One or fewer inner items takes the single-card view, while two or more take the
                // recommended-shop header.
                if (headItem.items.size() <= 1) {
                    return createSingleShopView(headItem);
                } else {
                    return createRecommendHeadView(headItem);
                }
            }
            // Type 107 builds a banner from the whole list, not just the first item, and any other
            // type gives null.
            if (headItem.viewType == 107) {
                SearchNewBanner searchBanner = new SearchNewBanner(AppUtil.getAppContext());
                searchBanner.setTopicView(items, info, isShowHotWords);
                return searchBanner;
            }
        }
        return null;
    }

    /**
     * 仅支持单个店铺卡片
     */
    public View createSingleShopView(SearchItem searchItem) {
        SingleShopCard shopCard = new SingleShopCard(AppUtil.getAppContext());
        shopCard.setData(searchItem);
        return shopCard;
    }

    /**
     * 推荐店铺头部
     */
    public View createRecommendHeadView(SearchItem searchItem) {
        RecommendShopHeadView headView = new RecommendShopHeadView(AppUtil.getAppContext());
        headView.setData(searchItem);
        return headView;
    }
}
