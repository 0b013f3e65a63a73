package com.fenvolin.qualator.buyer.mvp.presenter;

import androidx.loader.app.LoaderManager;

import com.fenvolin.qualator.buyer.model.ProductInfo;
import com.fenvolin.qualator.buyer.model.commodity.CollectCommodityRecordBean;
import com.fenvolin.qualator.buyer.model.commodity.FavProductBean;
import com.fenvolin.qualator.buyer.mvp.view.ProductCollectView;
import com.fenvolin.qualator.buyer.network.collect.CommodityCollectControlCenter;
import com.fenvolin.qualator.buyer.request.GetFavProductRequest;
import com.fenvolin.qualator.buyer.vap.api.ares.AresService;
import com.jalnelix.android.lib.mvp.base.MvpBasePresenter;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

import java.util.ArrayList;

/**
 * The buyer's collected goods: pages of them from the server, and uncollecting some.
 */
public class ProductCollectPresenter extends MvpBasePresenter<ProductCollectView> {

    public static final int ACTION_REFRESH = 100;
    public static final int ACTION_LOAD_MORE = 101;

    private static final int PAGE_SIZE = 30;

    /** Whether the page reloads the list when it shows: at first, and again once the page asks; a loaded first page clears it. */
    public boolean needRefresh = true;
    private int page = 1;
    private boolean loading;
    private LoaderManager loaderManager;

    /** The page's loader manager while it is shown. */
    public void attachLoaderManager(LoaderManager manager) {
        loaderManager = manager;
    }

    public void detachLoaderManager(LoaderManager manager) {
        if (loaderManager == manager) {
            loaderManager = null;
        }
    }

    public void loadData(int action) {
        loadPage(action);
    }

    /**
     * A refresh (100) starts again at the first page; a load-more (101) asks for the next one. The page
     * number moves on only when a page arrives, so a failed page is asked for again.
     */
    public void loadPage(final int action) {
        if (!isViewAttached() || loading) {
            return;
        }
        if (action == ACTION_REFRESH) {
            page = 1;
            getView().showLoading();
        }
        loading = true;
        GetFavProductRequest request = new GetFavProductRequest();
        request.setLimit(PAGE_SIZE);
        request.setPage(page);
        ThorManager.getInstance().getService(AresService.class).getCollectItems(request, new ThorCallback<FavProductBean>() {
            @Override
            public void onSuccess(ThorStatus status, FavProductBean bean) {
                loading = false;
                if (!isViewAttached()) {
                    return;
                }
                if (action == ACTION_REFRESH) {
                    needRefresh = false;
                }
                FavProductBean result = bean != null ? bean : new FavProductBean();
                getView().onProductsLoaded(action, result);
                page++;
                if (result.lastPage || result.item == null || result.item.size() < PAGE_SIZE) {
                    getView().onLoadComplete();
                }
            }

            @Override
            public void onFailure(ThorException e) {
                loading = false;
                if (isViewAttached()) {
                    getView().onLoadError(action, e);
                }
            }
        });
    }

    /** Uncollects the chosen goods (type 1) or the invalid ones (type 2). */
    public void deleteItems(final int type, final ArrayList<ProductInfo> products) {
        if (products == null || products.isEmpty()) {
            return;
        }
        CommodityCollectControlCenter.CommodityCollectParam param = new CommodityCollectControlCenter.CommodityCollectParam();
        param.productIds = new ArrayList<>();
        for (ProductInfo info : products) {
            param.productIds.add(info.itemID);
        }
        CommodityCollectControlCenter.getInstance().cancelCollect(param, new ThorCallback<CollectCommodityRecordBean>() {
            @Override
            public void onSuccess(ThorStatus status, CollectCommodityRecordBean record) {
                if (isViewAttached()) {
                    getView().onCancelResult(products, record, type);
                }
            }

            @Override
            public void onFailure(ThorException e) {
                if (isViewAttached()) {
                    getView().onError(e);
                }
            }
        }, false);
    }

    public void removeProducts(int action, ArrayList<ProductInfo> products) {
        deleteItems(action, products);
    }
}
