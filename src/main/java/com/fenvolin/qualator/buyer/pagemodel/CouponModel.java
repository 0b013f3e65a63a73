package com.fenvolin.qualator.buyer.pagemodel;

import android.content.Context;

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
 * A shop's coupons (ares coupon.getShopCoupons, the whole list in one answer) and receiving one
 * of them for the buyer (CouponApi).
 */
public class CouponModel extends PageModel<CouponModel.Callback> {

    /**
     * The shop coupon page.
     */
    public interface Callback {
        void onStartLoad();

        void onShowContent();

        void onShowNetworkError();

        void onShowEmpty();

        void onRefreshComplete(boolean hasMore);

        void onLoadMoreComplete(boolean hasMore);

        void onReceiveComplete();
    }

    private final String shopId;
    private CouponAdapter adapter;

    public CouponModel(String shopId, Context context) {
        this.shopId = shopId;
    }

    public void setAdapter(CouponAdapter adapter) {
        this.adapter = adapter;
    }

    public void refresh() {
        if (getCallback() != null) {
            getCallback().onStartLoad();
        }
        CouponShopRequestInGood request = new CouponShopRequestInGood();
        request.shopId = shopId;
        ThorManager.getInstance().getService(AresService.class).getShopCoupons(request, new ThorCallback<List<CouponInfo>>() {
            @Override
            public void onSuccess(ThorStatus status, List<CouponInfo> result) {
                if (adapter != null) {
                    adapter.setData(result);
                }
                Callback callback = getCallback();
                if (callback != null) {
                    if (result == null || result.isEmpty()) {
                        callback.onShowEmpty();
                    } else {
                        callback.onShowContent();
                    }
                    callback.onRefreshComplete(false);
                }
            }

            @Override
            public void onFailure(ThorException e) {
                Callback callback = getCallback();
                if (callback != null) {
                    if (adapter == null || adapter.getCount() == 0) {
                        callback.onShowNetworkError();
                    }
                    callback.onRefreshComplete(false);
                }
            }
        });
    }

    /** The first answer holds all of the shop's coupons: there is no next page. */
    public void loadMore() {
        if (getCallback() != null) {
            getCallback().onLoadMoreComplete(false);
        }
    }

    /** Receives the coupon for the buyer; a known state from the server becomes the row's status. */
    public void receiveCoupon(final CouponInfo info) {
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
                        if (getCallback() != null) {
                            getCallback().onReceiveComplete();
                        }
                    }

                    @Override
                    public void onFailure(Status status) {
                        if (getCallback() != null) {
                            getCallback().onReceiveComplete();
                        }
                    }
                });
    }
}
