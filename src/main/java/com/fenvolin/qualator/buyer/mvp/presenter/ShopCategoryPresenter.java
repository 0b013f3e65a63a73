package com.fenvolin.qualator.buyer.mvp.presenter;

import com.fenvolin.qualator.buyer.model.BaseShopCommodityBean;
import com.fenvolin.qualator.buyer.model.commodity.ShopItemsResponse;
import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;
import com.fenvolin.qualator.buyer.mvp.view.ShopItemsView;
import com.fenvolin.qualator.buyer.request.normalshop.AllCategoryRequest;
import com.fenvolin.qualator.buyer.ut.UtReporter;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.qualator.buyer.view.shop.ShopCategoryHeaderView;
import com.jalnelix.android.lib.mvp.base.MvpBasePresenter;
import com.jalnelix.android.wdb.business.common.network.callback.BaseVapCallback;
import com.jalnelix.vap.android.Status;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads a shop's goods of one category of its category page (the header's index), 32 to a page,
 * in the order the header's sort asks; category 4 pages by the time of the last goods loaded.
 */
public class ShopCategoryPresenter extends MvpBasePresenter<ShopItemsView> {
    private static final int PULL_FROM_START = 1;
    private static final int PAGE_SIZE = 32;

    private final String shopId;
    public int categoryIndex;
    public int page = 1;
    public boolean firstLoad = true;
    public long systemTime;
    private long maxTime;
    private String sortOrder;

    public ShopCategoryPresenter(String shopId, int categoryIndex) {
        this.shopId = shopId;
        this.categoryIndex = categoryIndex;
    }

    public void reset() {
        page = 1;
        maxTime = 0;
    }

    public void setCategory(int categoryIndex) {
        this.categoryIndex = categoryIndex;
    }

    public void setMaxTime(long maxTime) {
        this.maxTime = maxTime;
    }

    public boolean isFirstPage() {
        return page == 1;
    }

    /** Loads in the header's order: price up or down, or the server's own order. */
    public void loadSortedItems(int pageNo, ShopCategoryHeaderView.SortType type) {
        sortOrder = type == ShopCategoryHeaderView.SortType.UP ? "asc"
                : type == ShopCategoryHeaderView.SortType.DOWN ? "desc" : null;
        loadItems(pageNo);
    }

    /** Page 1 (a refresh) starts the category again; any other value asks for the next page. */
    public void loadItems(final int pageNo) {
        int currentPage = page;
        if (page == 1 && firstLoad && isViewAttached()) {
            getView().showLoading();
            firstLoad = false;
        }
        if (pageNo == PULL_FROM_START) {
            maxTime = 0;
            currentPage = 1;
        }
        AllCategoryRequest request = new AllCategoryRequest();
        request.setShopId(shopId);
        request.setTabId(categoryIndex);
        request.setPage(currentPage);
        request.setLimit(PAGE_SIZE);
        request.setSortOrder(sortOrder);
        if (categoryIndex == 4 && maxTime != 0) {
            request.setMaxTime(maxTime);
        }
        VapClient.getInstance().getItemsInShop(request, new BaseVapCallback() {
            @Override
            public void onResponse(Object response) {
                if (isViewAttached()) {
                    getView().showItems((ShopItemsResponse) response, pageNo);
                }
            }

            @Override
            public void onError(Status status) {
                if (isViewAttached()) {
                    getView().showError(status, pageNo);
                }
            }
        });
    }

    /** Reports each goods shown between the two positions, inclusive. */
    public void reportExposure(int start, int end, List<BaseShopCommodityBean> data) {
        for (int i = start; i <= end && i < data.size(); i++) {
            BaseShopCommodityBean bean = data.get(i);
            if (bean instanceof WeiShopCommodityBean) {
                Map<String, String> exposureMap = new HashMap<>();
                exposureMap.put("itemId", ((WeiShopCommodityBean) bean).itemId);
                exposureMap.put("category", String.valueOf(categoryIndex));
                UtReporter.report(2201, exposureMap);
            }
        }
    }
}
