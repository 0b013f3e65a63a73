package com.fenvolin.qualator.buyer.mvp.view;

import com.fenvolin.qualator.buyer.model.ProductInfo;
import com.fenvolin.qualator.buyer.model.commodity.CollectCommodityRecordBean;
import com.fenvolin.qualator.buyer.model.commodity.FavProductBean;
import com.jalnelix.android.lib.mvp.base.MvpView;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.vap.android.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of collected goods. The presenter reports through the first group of methods (the collection
 * page's names); the collection tab handles the same events under its own names, which the defaults
 * forward to.
 */
public interface ProductCollectView extends MvpView {

    void showLoading();

    /** A page of goods; action 100 is a refresh, 101 the next page. */
    default void onProductsLoaded(int action, FavProductBean bean) {
        onLoadSuccess(action, bean);
    }

    default void onLoadError(int action, ThorException e) {
        onLoadFailed(action, new Status(e.getCode(), e.getMessage(), e.getDescription()));
    }

    /** The last page has been loaded. */
    default void onLoadComplete() {
        onNoMoreData();
    }

    /** Goods were uncollected: type 1 the chosen ones, 2 the invalid ones. */
    default void onCancelResult(ArrayList<ProductInfo> removed, CollectCommodityRecordBean result, int type) {
        onRemoveSuccess(removed, result, type);
    }

    default void onError(ThorException e) {
        onRemoveFailed(new Status(e.getCode(), e.getMessage(), e.getDescription()));
    }

    /** Goods left the collection elsewhere (such as on the goods page). */
    default void removeItems(List<String> itemIds) {
        onItemsDeleted(itemIds);
    }

    default void onLoadSuccess(int action, FavProductBean bean) {
    }

    default void onLoadFailed(int action, Status status) {
    }

    default void onNoMoreData() {
    }

    default void onRemoveSuccess(ArrayList<ProductInfo> removed, CollectCommodityRecordBean result, int type) {
    }

    default void onRemoveFailed(Status status) {
    }

    default void onItemsDeleted(List<String> itemIds) {
    }
}
