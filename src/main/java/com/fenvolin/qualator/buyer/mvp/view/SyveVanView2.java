package com.fenvolin.qualator.buyer.mvp.view;

import com.fenvolin.qualator.buyer.model.collectshop.ActionResponse;
import com.fenvolin.qualator.buyer.model.collectshop.CollectCPCItems;
import com.fenvolin.qualator.buyer.model.collectshop.WeishopCollectShopBean;
import com.jalnelix.android.lib.mvp.base.MvpView;
import com.jalnelix.android.lib.protocol.thor.ThorException;

/**
 * The shop collection page as its presenter drives it. The presenter reports under its own names (the
 * default methods); each goes to the page's handler of the same event.
 */
public interface SyveVanView2 extends MvpView {

    void showLoading();

    void hideLoading();

    /** A page of collected shops; type 1 is a refresh. */
    void onShopsLoaded(int requestType, WeishopCollectShopBean response);

    void onLoadFailed(int requestType, ThorException exception);

    /** The collection has no (further) shops: the page shows its header and what it recommends. */
    void onShopsRefreshed(WeishopCollectShopBean response);

    void onPageLoaded(boolean isSelf, boolean refreshOnly, boolean hotMaylike);

    void onActionResponse(ActionResponse response);

    void onCareResult(boolean thanks, long count);

    void onCareFailed(ThorException exception, long count);

    void onFollowResult(boolean follow, long count);

    void onFollowFailed(ThorException exception, long count);

    void removeShop(String shopId);

    void moveShopToTop(String shopId);

    void updateFeedShield(String shopId, boolean feedShield);

    void updateSpecialCollect(String shopId, boolean specialCollect);

    void addCpcItems(CollectCPCItems cpcItems);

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
