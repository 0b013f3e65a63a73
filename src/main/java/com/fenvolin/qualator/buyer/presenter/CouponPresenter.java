package com.fenvolin.qualator.buyer.presenter;

import com.fenvolin.qualator.buyer.adapter.CouponAdapter;
import com.fenvolin.qualator.buyer.model.CouponInfo;
import com.fenvolin.qualator.buyer.model.ReceiveCouponInfo;
import com.fenvolin.qualator.buyer.network.CouponApi;
import com.fenvolin.qualator.buyer.vap.api.ares.AresService;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.goods.bean.request.CouponShopRequestInGood;
import com.jalnelix.vap.android.Status;

import java.util.List;

/**
 * A shop's coupons for the coupon picker (its CouponView, attached) or the goods page's coupon
 * dialog (its CouponPresenter.CouponView, set): the list from ares coupon.getShopCoupons, which
 * answers the whole list at once, and a picked coupon received through CouponApi.
 */
public class CouponPresenter extends BasePresenter<com.fenvolin.qualator.buyer.presenter.CouponView> {

    /**
     * The coupon dialog's list states.
     */
    public interface CouponView {
        void showListView();

        void hideListView();

        void onLoadStart();

        void onLoadFailed(boolean hasMore);

        void onLoadSucceeded(boolean hasMore);

        void onLoadFinish();
    }

    private final String shopId;
    private CouponAdapter adapter;
    private CouponView dialogView;

    public CouponPresenter(String shopId) {
        this.shopId = shopId;
    }

    public void setView(CouponView view) {
        this.dialogView = view;
    }

    public void setAdapter(CouponAdapter adapter) {
        this.adapter = adapter;
    }

    public void refresh() {
        if (dialogView != null) {
            dialogView.onLoadStart();
        }
        CouponShopRequestInGood request = new CouponShopRequestInGood();
        request.shopId = shopId;
        ThorManager.getInstance().getService(AresService.class).getShopCoupons(request, new ThorCallback<List<CouponInfo>>() {
            @Override
            public void onSuccess(ThorStatus status, List<CouponInfo> result) {
                if (adapter != null) {
                    adapter.setData(result);
                }
                com.fenvolin.qualator.buyer.presenter.CouponView view = getView();
                if (view != null) {
                    view.onShowContent();
                    view.setRefreshState(true);
                    view.onComplete();
                }
                if (dialogView != null) {
                    dialogView.onLoadSucceeded(false);
                    dialogView.onLoadFinish();
                }
            }

            @Override
            public void onFailure(ThorException e) {
                com.fenvolin.qualator.buyer.presenter.CouponView view = getView();
                if (view != null) {
                    view.setRefreshState(false);
                    // An error over an empty list stays; a shown list just stops loading.
                    if (adapter == null || adapter.getCount() == 0) {
                        view.onShowError();
                    } else {
                        view.onComplete();
                    }
                }
                if (dialogView != null) {
                    dialogView.onLoadFailed(false);
                    dialogView.onLoadFinish();
                }
            }
        });
    }

    /** The first answer holds all of the shop's coupons, so there is never a next page. */
    public void loadMore() {
        if (getView() != null) {
            getView().setRefreshState(true);
        }
        if (dialogView != null) {
            dialogView.onLoadSucceeded(false);
        }
    }

    /** The picker's pick: receives the coupon, then the view's pick ends. */
    public void selectCoupon(CouponInfo info) {
        requestCoupon(info);
    }

    /**
     * Receives the coupon for the buyer; a known state from the server becomes the row's status.
     */
    public void requestCoupon(final CouponInfo info) {
        CouponApi.getInstance().receiveCoupon(String.valueOf(info.id), shopId, info.type, info.supplyShopId,
                new CouponApi.CouponReceiveListener() {
                    @Override
                    public void onSuccess(ReceiveCouponInfo result) {
                        if (CouponApi.getInstance().isValidCouponState(result.getCouponState())) {
                            info.status = result.getCouponState();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                        if (getView() != null) {
                            getView().onCleanup();
                        }
                    }

                    @Override
                    public void onFailure(Status status) {
                        if (getView() != null) {
                            getView().onCleanup();
                        }
                    }
                });
    }
}
