/*
 * Presenter for a shop's item tabs. It pages through items 32 at a time, maps the tab type to a
 * request tab id and to tracking click and sort codes, and sends results back to the attached
 * ShopItemsView. Paging state lives in the public pageIndex and firstLoad fields. Nothing here
 * advances pageIndex, so whoever drives paging must set it between pages and call resetPaging to
 * start over. The loading indicator appears only on the first page or the first load.
 */
package melrelor.presenter;

import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.android.lib.mvp.base.MvpBasePresenter;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendExposedUtil;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendHolderFactory;
import com.jalnelix.android.wdb.shop.model.ShopCommodityBeanV1;
import com.jalnelix.android.wdb.shop.model.ShopItemsResponseV1;
import com.jalnelix.android.wdb.shop.request.AllCategoryRequestV1;
import com.jalnelix.android.wdb.shop.request.ExperienceRequest;
import com.jalnelix.android.wdb.shop.thor.BaseShopThorCallback;
import com.jalnelix.android.wdb.shop.thor.ThorServices;
import com.jalnelix.android.wdb.shop.view.ShopCategoryHeaderViewV1;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.shop3.AppContextHolder;
import melrelor.shop3.ExposureTracker;
import melrelor.view.ShopItemsView;

public class AllCategoryPresenter extends MvpBasePresenter<ShopItemsView> {
    /**
     * Used as both the request limit and the offset step; for example, pageIndex 2 starts at
     * offset 64.
     */
    public static final int PAGE_SIZE = 32;
    private String shopId;
    public int tabType;
    /**
     * Together with pageIndex, decides whether showLoading runs. The first load clears it, so
     * later pages load without the indicator.
     */
    public boolean firstLoad = true;
    public int pageIndex = 0;
    /**
     * Stored by loadItems and reused by loadExperience tracking and getSortCode; it stays null
     * until loadItems has run.
     */
    private ShopCategoryHeaderViewV1.SortType sortType;
    private String adsk;

    public AllCategoryPresenter(String shopId, int tabType, String adsk) {
        this.shopId = shopId;
        this.tabType = tabType;
        this.adsk = adsk;
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    /**
     * Call this before reloading from the top, for example after a tab or sort change, so the next
     * request uses offset 0 and shows the loading view.
     */
    public void resetPaging() {
        pageIndex = 0;
        firstLoad = true;
    }

    /**
     * @return 是否为第一次请求
     */
    public boolean isFirstPage() {
        return pageIndex == 0;
    }

    /**
     * Loads the current page with the default sort. requestType is passed through so the view can
     * tell the responses apart.
     */
    public void switchTab(final int requestType) {
        loadItems(requestType, ShopCategoryHeaderViewV1.SortType.DEFAULT);
    }

    /**
     * 加载一页数据
     *
     * @param requestType 请求类型 用于view区分何种类型的数据
     * @param sortType 本次请求的排序方式
     */
    public void loadItems(final int requestType, ShopCategoryHeaderViewV1.SortType sortType) {
        // Returns before any tracking or request when no view is attached, so a detached presenter
        // sends nothing.
        if (!isViewAttached()) {
            return;
        }
        // The tab click is tracked on every call, including later pages of the same tab.
        commitTabClick(tabType,sortType);
        if (firstLoad || pageIndex == 0) {
            firstLoad = false;
            getView().showLoading();
        }
        this.sortType = sortType;
        AllCategoryRequestV1 request = new AllCategoryRequestV1();
        request.setShopId(shopId);
        request.setTabId(getTabId(tabType));
        // The offset comes from pageIndex; for example, pageIndex 1 gives offset 32 with limit 32.
        request.setOffset(pageIndex * PAGE_SIZE);
        request.setLimit(PAGE_SIZE);
        if (!TextUtils.isEmpty(adsk)) {
            request.setAdsk(adsk);
        }
        // The default sort sends no sort order; UP maps to asc, and any other non-default value
        // maps to desc.
        if (sortType != ShopCategoryHeaderViewV1.SortType.DEFAULT) {
            request.setSortOrder(sortType == ShopCategoryHeaderViewV1.SortType.UP ? "asc" : "desc");
        }

        // A blank or whitespace-only shop id is reported together with the request context,
        // including the 1-based page number. The request is still sent.
        if(TextUtils.isEmpty(shopId)||TextUtils.isEmpty(shopId.trim())){
            Map<String, String> params = new HashMap<>();
            params.put("requestType", String.valueOf(requestType));
            params.put("sortType", String.valueOf(sortType));
            params.put("tabType", String.valueOf(tabType));
            params.put("requestPage", String.valueOf(pageIndex+1));
            AppContextHolder.reportEmptyShopId(params);
        }

        ThorServices.getShopService().getTabItemList(request, new BaseShopThorCallback<ShopItemsResponseV1>() {
            @Override
            public void onThorSuccess(ThorStatus thorStatus, ShopItemsResponseV1 shopItemsResponseV1) {
                // The view may have detached while the request was in flight, so it is read again
                // and checked for null.
                if (getView() != null) {
                    getView().onItemsLoaded(shopItemsResponseV1, requestType);
                }
            }

            @Override
            public void onThorFailure(ThorException e) {
                if (getView() != null) {
                    getView().onLoadError(e, requestType);
                }
            }
        });
    }

    /**
     * 向网络加载体验数据
     */
    public void loadExperience(final int requestType) {
        // Loads the experience list with the same paging fields. Unlike loadItems, it sends no tab
        // id, sort or adsk, and the request goes out even when no view is attached.
        ExperienceRequest request = new ExperienceRequest();
        request.setShopId(shopId);
        request.setOffset(pageIndex * PAGE_SIZE);
        request.setLimit(PAGE_SIZE);
        commitTabClick(tabType, sortType);
        if (isViewAttached() && (firstLoad || pageIndex == 0)) {
            firstLoad = false;
            getView().showLoading();
        }
        ThorServices.getShopService().getExperienceList(request, new BaseShopThorCallback<ShopItemsResponseV1>() {
            @Override
            public void onThorSuccess(ThorStatus thorStatus, ShopItemsResponseV1 shopItemsResponseV1) {
                if (getView() != null) {
                    getView().onItemsLoaded(shopItemsResponseV1, requestType);
                }
            }

            @Override
            public void onThorFailure(ThorException e) {
                if (getView() != null) {
                    getView().onLoadError(e, requestType);
                }
            }
        });
    }


    /**
     * Tab types 1, 6 and 7 each send a fixed click name. Tab 5 is the price tab: it sends its own
     * event with the sort direction (asc for UP, otherwise desc) and returns early.
     */
    private void commitTabClick(int tabType, ShopCategoryHeaderViewV1.SortType sortType) {
        String clickName = "";
        switch (tabType) {
            case 1:
                //点击"最热宝贝tab"
                clickName = "shop_tab_all_hot";
                break;
            case 7:
                clickName = "shop_tab_all_kb";
                break;
            case 6:
                //点击"所有宝贝tab"
                clickName = "shop_tab_all_all";
                break;
            case 5:
                Map<String, String> map = new HashMap<>(1);
                String type = sortType == ShopCategoryHeaderViewV1.SortType.UP ? "asc" : "desc";
                map.put("type", type);
                //点击按价格排序
                WDUT.commitClickEvent("shop_tab_all_price", map);
                return;
        }
        WDUT.commitClickEvent(clickName);

    }

    /**
     * 上报埋点
     */
    public void reportExposure(int first, int last, List<RecommendItemModel> mDatas) {
        // Reports items in the inclusive range first to last, but only while last is a valid
        // index. With a list of size 10 and last equal to 10, nothing is reported.
        for (int i = first; i <= last && mDatas.size() > last; i++) {
            RecommendItemModel data = mDatas.get(i);
            if (data != null) {
                if (data instanceof com.jalnelix.android.wdb.shop.model.ShopCommodityBeanV1) {
                    ShopCommodityBeanV1 detailModel = (ShopCommodityBeanV1) data;
                    HashMap<String, String> map = null;
                    // Items that carry experience text are tracked with is_show_exp 1 plus the
                    // experience user and feed ids; all other shop items get is_show_exp 0.
                    if (detailModel.extend != null && !TextUtils.isEmpty(detailModel.extend.catalystTxt)) {
                        map = new HashMap<>();
                        map.put("itemId", detailModel.itemId);
                        map.put("tab", "all");
                        map.put("sort", String.valueOf(getSortCode()));
                        map.put("is_show_exp", "1");
                        map.put("userId", detailModel.extend.experienceUserId);
                        map.put("contentId", detailModel.extend.feedId);

                        ExposureTracker.trackEvent(2201, map);
                    } else {
                        map = new HashMap<>();
                        map.put("itemId", detailModel.itemId);
                        map.put("tab", "all");
                        map.put("sort", String.valueOf(getSortCode()));
                        map.put("is_show_exp", "0");
                        if(BPluginDebugUtil.isDebug()){
                            Log.i("exposure_shop_all",map.toString());
                        }

                        ExposureTracker.trackEvent(2201, map);
                    }
                    // Shop commodity items skip the recommendation check below.
                    continue;
                }
                // Other non-null items go to recommendation tracking along with their list
                // position.
                if (RecommendHolderFactory.DEFAULT_TYPE_CONVERT.isRecommendType(data)) {
                    RecommendExposedUtil.commitGuessLike(data,i);
                }
            }
        }
    }

    /**
     * 转换0~7码表
     */
    private int getSortCode() {
        // Maps the tab type to the tracked sort code. Tabs 1 and 7 keep their own value, the price
        // tab 5 gives 4 for ascending and 3 otherwise, and every other tab gives 6.
        int sort = 0;
        switch (tabType) {
            case 1:
                sort = 1;
                break;
            case 7:
                sort = 7;
                break;
            case 5:
                sort = sortType == ShopCategoryHeaderViewV1.SortType.UP ? 4 : 3;
                break;
            case 6:
            default:
                sort = 6;
        }
        return sort;
    }

    /**
     * Tab 1 requests tab id 1, the price tab 5 requests tab id 2, and every other tab requests 0.
     */
    private int getTabId(int tabType) {
        switch (tabType) {
            case 1:
                return 1;
            case 5:
                return 2;
            default:
                return 0;
        }
    }

}
