package com.jalnelix.transaction.vap.coupon;

import com.jalnelix.android.lib.protocol.thor.ThorApi;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.transaction.vap.coupon.model.FetchShopCouponReqDTO;
import com.jalnelix.transaction.vap.coupon.model.FetchShopCouponRespDTO;
import com.jalnelix.transaction.vap.coupon.model.GetCouponListByShopReqDTO;
import com.jalnelix.transaction.vap.coupon.model.GetCouponListByShopRespDTO;

/**
 * Remote calls of the shop coupons.
 */
public interface CouponService {

    @ThorApi(name = "getCouponListByShop", scope = "coupon", version = "1.0")
    void getCouponListByShop(GetCouponListByShopReqDTO req, ThorCallback<GetCouponListByShopRespDTO> callback);

    @ThorApi(name = "fetchShopCoupon", scope = "coupon", version = "1.0")
    void fetchShopCoupon(FetchShopCouponReqDTO req, ThorCallback<FetchShopCouponRespDTO> callback);
}
