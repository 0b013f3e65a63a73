package com.jalnelix.android.wdb.my.ui.view;

import com.fenvolin.qualator.buyer.model.collectshop.ActionResponse;
import com.fenvolin.qualator.buyer.model.collectshop.WeishopCollectShopBean;
import com.jalnelix.android.lib.mvp.base.MvpView;
import com.jalnelix.android.lib.protocol.thor.ThorException;

/**
 * The user's own shop group as SelfSyveVanPresenter drives it. The presenter reports under its own
 * names (the default methods); each goes to the page's handler of the same event.
 */
public interface SyveVanView extends MvpView {

    void showLoading();

    void hideLoading();

    void onShopsLoaded(int type, WeishopCollectShopBean shopBean);

    void onLoadFailed(int type, ThorException e);

    void onShopInfo(WeishopCollectShopBean shopBean);

    void onShopRemoved(String shopId);

    void setSpecialCollect(String shopId, boolean isSpecialAttention);

    void setFeedShield(String shopId, boolean isBlockShop);

    void moveShopToTop(String shopId);

    void onGroupState(boolean hasFav, boolean isSpecialCollect, boolean isFirstLoad);

    void onActionResponse(ActionResponse actionResponse);

    void onThanksChanged(boolean isSelect, long number);

    void onThanksFailed(ThorException e, long number);

    void onFollowChanged(boolean isSelect, long number);

    void onFollowFailed(ThorException e, long number);

    default void onShopsLoadFailed(int type, ThorException e) {
        onLoadFailed(type, e);
    }

    default void onShopsEnd(WeishopCollectShopBean shopBean) {
        onShopInfo(shopBean);
    }

    default void onCollectCanceled(String shopId) {
        onShopRemoved(shopId);
    }

    default void onSpecialAttentionChanged(String shopId, boolean special) {
        setSpecialCollect(shopId, special);
    }

    default void onFeedShieldChanged(String shopId, boolean shielded) {
        setFeedShield(shopId, shielded);
    }

    default void onShopTopped(String shopId) {
        moveShopToTop(shopId);
    }

    default void onRecommendShopsLoaded(boolean hasFav, boolean isSpecialCollect, boolean isFirstLoad) {
        onGroupState(hasFav, isSpecialCollect, isFirstLoad);
    }

    default void onShareCountAdded(ActionResponse response) {
        onActionResponse(response);
    }

    default void onFavourChanged(boolean favour, long number) {
        onThanksChanged(favour, number);
    }

    default void onFavourFailed(ThorException e, long number) {
        onThanksFailed(e, number);
    }
}
