package com.fenvolin.qualator.buyer.mvp.view;

import com.fenvolin.qualator.buyer.model.collectshop.ActionResponse;
import com.fenvolin.qualator.buyer.model.collectshop.BaseShopGroup;
import com.fenvolin.qualator.buyer.model.collectshop.CollectCPCItems;
import com.fenvolin.qualator.buyer.model.collectshop.WeishopCollectShopBean;
import com.jalnelix.android.lib.mvp.base.MvpView;
import com.jalnelix.android.lib.protocol.thor.ThorException;

import java.util.List;

/**
 * The shop collection pages as their presenters drive them: the collection page (SyveVanPresenter) and
 * the shop-group tab (CollectShopGroupPresenter). A presenter reports under its own names; each goes to
 * the page's handler of the same event, and a page overrides the handlers of the events it shows.
 */
public interface SyveVanView2 extends MvpView {

    void showLoading();

    void hideLoading();

    /** A page of collected shops; type 1 is a refresh. */
    default void onShopsLoaded(int requestType, WeishopCollectShopBean response) {
    }

    default void onLoadFailed(int requestType, ThorException exception) {
    }

    /** The collection has no (further) shops: the page shows its header and what it recommends. */
    default void onShopsRefreshed(WeishopCollectShopBean response) {
    }

    default void onPageLoaded(boolean isSelf, boolean refreshOnly, boolean hotMaylike) {
    }

    default void onActionResponse(ActionResponse response) {
    }

    default void onCareResult(boolean thanks, long count) {
    }

    default void onCareFailed(ThorException exception, long count) {
    }

    default void onFollowResult(boolean follow, long count) {
    }

    default void onFollowFailed(ThorException exception, long count) {
    }

    default void removeShop(String shopId) {
    }

    default void moveShopToTop(String shopId) {
    }

    default void updateFeedShield(String shopId, boolean feedShield) {
    }

    default void updateSpecialCollect(String shopId, boolean specialCollect) {
    }

    default void addCpcItems(CollectCPCItems cpcItems) {
    }

    /** A page of shop groups; loadType 1 is a refresh. */
    default void onRefreshShops(List<BaseShopGroup> shopGroups, int loadType) {
    }

    /** More groups at the end of the list (the collection's invalid groups). */
    default void onLoadMoreShops(List<BaseShopGroup> list) {
    }

    default void onShopsError(ThorException exception, int requestType) {
    }

    default void onLoadShopGroups(List<BaseShopGroup> shopGroups, int loadType) {
        onRefreshShops(shopGroups, loadType);
    }

    default void onLoadInvalidGroups(List<BaseShopGroup> list) {
        onLoadMoreShops(list);
    }

    default void onLoadShopGroupsError(ThorException exception, int loadType) {
        onShopsError(exception, loadType);
    }

    default void onShopsLoadFailed(int requestType, ThorException exception) {
        onLoadFailed(requestType, exception);
    }

    default void onNoMoreShops(WeishopCollectShopBean response) {
        onShopsRefreshed(response);
    }

    default void showRecommend(boolean isSelf, boolean refreshOnly, boolean hotMaylike) {
        onPageLoaded(isSelf, refreshOnly, hotMaylike);
    }

    default void onShareCountAdded(ActionResponse response) {
        onActionResponse(response);
    }

    default void onFavourChanged(boolean favour, long count) {
        onCareResult(favour, count);
    }

    default void onFavourFailed(ThorException exception, long count) {
        onCareFailed(exception, count);
    }

    default void onGroupFollowChanged(boolean follow, long count) {
        onFollowResult(follow, count);
    }

    default void onGroupFollowFailed(ThorException exception, long count) {
        onFollowFailed(exception, count);
    }

    default void onShopRemoved(String shopId) {
        removeShop(shopId);
    }

    default void onShopTopped(String shopId) {
        moveShopToTop(shopId);
    }

    default void onFeedShieldChanged(String shopId, boolean shielded) {
        updateFeedShield(shopId, shielded);
    }

    default void onSpecialAttentionChanged(String shopId, boolean special) {
        updateSpecialCollect(shopId, special);
    }

    default void showCPCItems(CollectCPCItems items) {
        addCpcItems(items);
    }
}
