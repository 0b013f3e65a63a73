package com.jalnelix.android.wdb.my.ui.view;

import com.fenvolin.qualator.buyer.model.collectshop.ActionResponse;
import com.fenvolin.qualator.buyer.model.collectshop.WeiSyveVanItemBean;
import com.fenvolin.qualator.buyer.model.feed.CollectShopsBean;
import com.jalnelix.android.lib.mvp.base.MvpView;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.wdb.my.thor.model.collect.OtherSyveVanResponse;

import java.util.List;

/**
 * Someone else's shop group as OtherSyveVanPresenter drives it. The presenter reports under its own
 * names (the default methods); each goes to the page's handler of the same event.
 */
public interface OtherSyveVanView extends MvpView {

    void showLoading();

    void showContent();

    void onShopsLoaded(int type, OtherSyveVanResponse response);

    void onLoadError(int type, ThorException error);

    void onGroupInfoLoaded(OtherSyveVanResponse response);

    void onCardsLoaded(List<WeiSyveVanItemBean> shops, boolean noMore);

    void onCollectShopsLoaded(CollectShopsBean shopsBean);

    void onRequestError(ThorException error);

    void onActionResult(ActionResponse response);

    void onFollowSuccess(boolean follow, long count);

    void onFollowError(ThorException error, long count);

    default void hideLoading() {
        showContent();
    }

    default void onShopListEnd(OtherSyveVanResponse response) {
        onGroupInfoLoaded(response);
    }

    default void onShopsError(int type, ThorException error) {
        onLoadError(type, error);
    }

    default void onRecommendShopsLoaded(CollectShopsBean shopsBean) {
        onCollectShopsLoaded(shopsBean);
    }

    default void onGuestRecommendShopsLoaded(List<WeiSyveVanItemBean> shops, boolean lastPage) {
        onCardsLoaded(shops, lastPage);
    }

    default void onGuestRecommendShopsError(ThorException error) {
        onRequestError(error);
    }

    default void onShareCountAdded(ActionResponse response) {
        onActionResult(response);
    }

    default void onFollowStateChanged(boolean follow, long count) {
        onFollowSuccess(follow, count);
    }
}
