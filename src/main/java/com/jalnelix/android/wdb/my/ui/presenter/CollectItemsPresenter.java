/*
 * Backs the favourite-items screen: it pages through the user's collected products, cancels
 * collections, and loads the price-drop list, "guess you like" recommendations and a feed count,
 * handing each result or error to the attached CollectItemsView. Every request is asynchronous,
 * and each callback checks again that the view is still attached before touching it. The
 * presenter's own fields carry state between calls: page is shared by the favourites and
 * price-drop requests, guessPage pages the recommendations, and itemInfoJson carries the first
 * refresh results into the recommendation request. A refresh of favourites should therefore come
 * before loadGuessULike if the recommendations are to receive itemInfo.
 */
package com.jalnelix.android.wdb.my.ui.presenter;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.mvp.base.MvpBasePresenter;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.group.collect.CommodityCollectControlCenter;
import com.fenvolin.qualator.buyer.model.commodity.CollectCommodityRecordBean;
import com.jalnelix.android.wdb.my.thor.AresService;
import com.jalnelix.android.wdb.my.thor.model.collect.CountItemFeedResponse;
import com.jalnelix.android.wdb.my.thor.model.collect.DownPriceProductBean;
import com.jalnelix.android.wdb.my.thor.model.collect.FavProductBean;
import com.jalnelix.android.wdb.my.thor.model.collect.ProductInfo;
import com.jalnelix.android.wdb.my.thor.model.guessyoulike.RecommendRespV2;
import com.jalnelix.android.wdb.my.thor.request.GetFavProductRequest;
import com.jalnelix.android.wdb.my.ui.view.CollectItemsView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

public class CollectItemsPresenter extends MvpBasePresenter<CollectItemsView> {
    /**
     * The mode is passed back unchanged to the view. MODE_REFRESH also resets page to 1 and
     * rebuilds itemInfoJson, while any other value simply requests the current page.
     */
    public static final int MODE_REFRESH = 100;
    public static final int MODE_LOAD_MORE = 101;

    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_DOWN_PRICE = 2;

    /**
     * Sent as the request limit by both loadFavItems and loadPriceReduceItems.
     */
    private static final int PAGE_SIZE = 30;
    public boolean firstLoad = true;
    /**
     * One-based page number for the next favourites request. It advances only after a successful
     * load, so after a failure the next call asks for the same page again.
     */
    public int page = 1;
    /**
     * Page of recommendations for the next loadGuessULike. It is advanced on success and is never
     * reset in this class.
     */
    public int guessPage = 1;
    /**
     * JSON object mapping itemId to the formatted collect time for at most the first ten items of
     * the last non-empty refresh. An empty refresh leaves the previous value in place.
     */
    String itemInfoJson;

    public CollectItemsPresenter() {
    }

    public void loadFavItems(final int mode) {
        if (!isViewAttached()) {
            return;
        }

        if (firstLoad) {
            firstLoad = false;
        }

        if (MODE_REFRESH == mode) {
            page = 1;
        }

        GetFavProductRequest favProuductRequest = new GetFavProductRequest();
        favProuductRequest.setLimit(PAGE_SIZE);
        favProuductRequest.setPage(page);
        favProuductRequest.setSort(1);
        ThorManager.getInstance().getService(AresService.class).getCollectItems(favProuductRequest, new ThorCallback<FavProductBean>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, FavProductBean bean) {
                if (!isViewAttached()) {
                    return;
                }

                // Only a refresh with a non-empty result rebuilds the summary. For example, 25
                // returned items give size = min(10, 25) = 10 entries, and 4 items give 4.
                // Duplicate itemIds collapse to the later entry.
                if (MODE_REFRESH == mode && bean != null && bean.item != null && !bean.item.isEmpty()) {
                    JSONObject jsonObject = new JSONObject();
                    int size = Math.min(10, bean.item.size());
                    for (int i = 0; i < size; i++) {
                        ProductInfo info = bean.item.get(i);
                        jsonObject.put(info.itemId, formatTime(info.collectTime));
                    }
                    itemInfoJson = jsonObject.toJSONString();
                }
                getView().onLoadSuccess(mode, bean);
                // The page is advanced after the view has been notified, so the next
                // MODE_LOAD_MORE call asks for page + 1.
                page += 1;
            }

            @Override
            public void onFailure(ThorException e) {
                if (!isViewAttached()) {
                    return;
                }
                getView().onLoadFail(mode, e);
            }
        });
    }

    /**
     * Formats epoch milliseconds in the device's default time zone. A null argument throws when it
     * is unboxed for new Date, and that exception is caught, so the method returns "" rather than
     * failing.
     */
    public String formatTime(Long time) {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String format = simpleDateFormat.format(new Date(time));
            return format;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The set of ids is copied into a list for the collect parameter. The original set and the
     * position are handed back to the view on success so it can remove those rows; on failure only
     * the exception is passed on.
     */
    public void cancelCollect(final int position, final HashSet<String> ids) {
        ArrayList<String> productIds = new ArrayList<>(ids.size());
        productIds.addAll(ids);
        CommodityCollectControlCenter.CommodityCollectParam collectParam = new CommodityCollectControlCenter.CommodityCollectParam();
        collectParam.productIds = productIds;
        CommodityCollectControlCenter.getInstance().cancelCollectItem(collectParam, new ThorCallback<CollectCommodityRecordBean>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, CollectCommodityRecordBean collectCommodityRecordBean) {
                if (isViewAttached()) {
                    getView().onCancelSuccess(ids, collectCommodityRecordBean, position);
                }
            }

            @Override
            public void onFailure(ThorException e) {
                if (isViewAttached()) {
                    getView().onCancelFail(e);
                }
            }
        }, false);
    }


    /**
     * Uses the same page counter and sort value as the favourites list, so the page requested here
     * depends on how many favourite pages have already loaded successfully.
     */
    public void loadPriceReduceItems() {
        if (!isViewAttached()) {
            return;
        }

        GetFavProductRequest favProuductRequest = new GetFavProductRequest();
        favProuductRequest.setLimit(PAGE_SIZE);
        favProuductRequest.setPage(page);
        favProuductRequest.setSort(1);

        ThorManager.getInstance().getService(AresService.class).priceReduceItems(favProuductRequest, new ThorCallback<DownPriceProductBean>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, DownPriceProductBean favProductBean) {
                if (!isViewAttached()) {
                    return;
                }
                getView().onLoadDownPriceSuccess(favProductBean);
            }

            @Override
            public void onFailure(ThorException e) {
                if (!isViewAttached()) {
                    return;
                }
                getView().onLoadDownPriceFail(e);
            }
        });
    }

    //加载推荐商品
    public void loadGuessULike() {
        if (!isViewAttached()) {
            return;
        }

        // The request parameters are the recommendation page, a fixed source tag, and, only when a
        // refresh has produced one, the itemInfo summary of recently collected items.
        HashMap<String, Object> map = new HashMap<>();
        map.put("page", guessPage);
        map.put("source", "wd_item_collect_glike");
        if (!TextUtils.isEmpty(itemInfoJson)) {
            map.put("itemInfo", itemInfoJson);
        }

        ThorManager.getInstance().getService(AresService.class).guessULike14(map, new ThorCallback<RecommendRespV2>() {
            @Override
            public void onSuccess(ThorStatus status, RecommendRespV2 recommendResp) {
                if (!isViewAttached()) {
                    return;
                }
                // guessPage advances before the view is told of the result, and only on success,
                // so a failed call retries the same page.
                guessPage += 1;
                getView().onLoadGussSuccess(recommendResp);
            }

            @Override
            public void onFailure(ThorException e) {
                if (!isViewAttached()) {
                    return;
                }
                getView().onLoadGussError(e);
            }
        });
    }

    //加载商品feed计数
    public void loadCountItemFeed() {
        if (!isViewAttached()) {
            return;
        }

        // This request takes no paging or parameters; its result or error goes straight to the
        // view.
        ThorManager.getInstance().getService(AresService.class).countItemFeed(new ThorCallback<CountItemFeedResponse>() {
            @Override
            public void onSuccess(ThorStatus status, CountItemFeedResponse countItemFeedResponse) {
                if (!isViewAttached()) {
                    return;
                }
                getView().loadCountItemFeedSuccess(countItemFeedResponse);
            }

            @Override
            public void onFailure(ThorException e) {
                if (!isViewAttached()) {
                    return;
                }
                getView().loadCountItemFeedError(e);
            }
        });
    }
}
