package com.fenvolin.qualator.buyer.network;

import android.text.TextUtils;

import com.fenvolin.qualator.buyer.model.ReceiveCouponInfo;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.wdb.business.common.group.coupon.CouponReceiveCenter;
import com.jalnelix.vap.android.Status;

/**
 * Receiving a shop coupon for the shop page and the goods description: the request goes through
 * CouponReceiveCenter, which also shows the result toasts; the caller is told the outcome.
 */
public class CouponApi {
    private static final CouponApi INSTANCE = new CouponApi();

    /**
     * Told the answer of the server, whatever its receive status, or the failure of the request.
     */
    public interface CouponReceiveListener {
        void onSuccess(ReceiveCouponInfo info);

        void onFailure(Status status);
    }

    private CouponApi() {
    }

    public static CouponApi getInstance() {
        return INSTANCE;
    }

    /**
     * Receives the coupon for the buyer in the given shop; a coupon of another (supply) shop also
     * names that shop.
     */
    public void receiveCoupon(String couponId, String shopId, String couponType, String supplyShopId,
                              CouponReceiveListener listener) {
        receiveCoupon(couponId, shopId, couponType, supplyShopId, listener, !TextUtils.isEmpty(supplyShopId));
    }

    public void receiveCoupon(String couponId, String shopId, String couponType, String supplyShopId,
                              final CouponReceiveListener listener, boolean isSupply) {
        CouponReceiveCenter.getInstance().receiveCoupon(couponId, couponType, shopId,
                isSupply ? supplyShopId : null, new CouponReceiveCenter.onReceiveCouponListener() {
                    @Override
                    public void onReceiveSuccess(ReceiveCouponInfo info) {
                        if (listener != null) {
                            listener.onSuccess(info);
                        }
                    }

                    @Override
                    public void onReceiveFail(ThorException e) {
                        if (listener != null) {
                            listener.onFailure(new Status(e.getCode(), e.getMessage(), e.getDescription()));
                        }
                    }
                });
    }

    /**
     * Whether a coupon state from the server is one of the known receive states (0 to 6).
     */
    public boolean isValidCouponState(int state) {
        return CouponReceiveCenter.getInstance().isInNomalStatues(state);
    }

    public boolean isReceivable(int state) {
        return isValidCouponState(state);
    }
}
