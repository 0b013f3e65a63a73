/*
 * Singleton entry point for receiving a shop coupon. It checks the network and the required ids,
 * sends a CouponReceiveRequest through CommonService, and maps the returned receive status to a
 * toast before notifying the caller's onReceiveCouponListener. The boolean result tells only
 * whether a request was sent, not whether the coupon was received; the real outcome arrives later
 * through the listener. The last built request is kept in a field of the shared instance, so each
 * call overwrites it.
 */
package com.jalnelix.android.wdb.business.common.group.coupon;

import android.text.TextUtils;

import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.configmap.EmptyViewConfig;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.wdb.business.common.group.collect.CommonService;
import com.fenvolin.qualator.buyer.request.CouponReceiveRequest;
import com.fenvolin.qualator.buyer.model.ReceiveCouponInfo;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.compat.R;

/**
 * 店铺优惠券统一入口
 */

public class CouponReceiveCenter {

    /**
     * Replaced on every call that passes the checks, so all calls share this one field of the
     * singleton.
     */
    private CouponReceiveRequest paramInput;

    private static CouponReceiveCenter couponReceiveCenter=new CouponReceiveCenter();
    /**
     * Receive status codes, compared against ReceiveCouponInfo.getReceiveStatus() in the success
     * handler below.
     */
    public static final int STATUE_SUCCESS = 0;// 领取成功
    public static final int STATUE_RECEIVED = 1;// 已领取
    public static final int STATUE_OVERDUE = 2;//已过期
    public static final int STATUE_LIMITED = 3;//已被领完
    public static final int STATUE_DELETE = 4;//已失效或被删除
    public static final int STATUE_SYSTEM_ERROR = 5;//系统错误

    private CouponReceiveCenter() {
    }

    public static CouponReceiveCenter getInstance() {
        return couponReceiveCenter;
    }

    /**
     * @param couponId  优惠券id
     * @param couponType  优惠券类型
     * @param retailShopId  领券用户店铺ID
     * @param supplyShopId  领券店铺ID
     * @param listener   领取结果回调
     * @param showSuccessToast   是否显示领取成功的Toast
     */
    public boolean receiveCoupon(String couponId, String couponType, String retailShopId
            , String supplyShopId
            , final onReceiveCouponListener listener,boolean showSuccessToast) {
        // With no network it shows the network-error toast and returns false, and the listener is
        // never called.
        if (!AppUtil.hasNetWork(AppUtil.getAppContext())) {
            ToastManager.appDefaultToast(AppUtil.getAppContext(), EmptyViewConfig.getConfig().networkErrorHint);
            return false;
        }
        // An empty couponId or retailShopId returns false with no toast and no listener call;
        // couponType and supplyShopId may be empty.
        if (TextUtils.isEmpty(couponId) || TextUtils.isEmpty(retailShopId)) {
            return false;
        }

        paramInput = new CouponReceiveRequest();
        paramInput.retailShopId = retailShopId;
        paramInput.couponId = couponId;
        paramInput.couponType = couponType;
        paramInput.supplyShopId = supplyShopId;
        ThorManager.getInstance().getService(CommonService.class)
                .receiveShopCoupons(paramInput, new ThorCallback() {

                    @Override
                    public void onSuccess(ThorStatus status, Object o) {
                        ReceiveCouponInfo info = (ReceiveCouponInfo) o;
                        handleReceiveCouponResult(status, info);
                    }

                    @Override
                    public void onFailure(ThorException e) {
                        //网络请求失败
                        ToastManager.appDefaultToast(AppUtil.getAppContext(),EmptyViewConfig.getConfig().requestErrorHint);
                        // The request-error toast always shows before onReceiveFail, whatever
                        // showSuccessToast says.
                        if (null != listener) {
                            listener.onReceiveFail(e);
                        }

                    }

                    private void handleReceiveCouponResult(ThorStatus status, ReceiveCouponInfo info) {
                        // The array index does not follow the status code. For example, status 1
                        // shows element 1, status 3 element 4, status 4 element 0, and any status
                        // other than 0 to 4 (including 5) element 3.
                        String[] wdb_common_wei_shop_coupon_toast_status = AppUtil.getAppContext().getResources().getStringArray(R.array.wdb_common_wei_shop_coupon_toast_status);

                        // Only the success toast depends on showSuccessToast; every other status
                        // always shows a toast.
                        if (info.getReceiveStatus() == STATUE_SUCCESS) {
                            if (showSuccessToast) {
                                ToastManager.appDefaultToast(AppUtil.getAppContext(), "领取成功");
                            }
                        } else if (info.getReceiveStatus() == STATUE_RECEIVED) {
                            ToastManager.appDefaultToast(AppUtil.getAppContext(), wdb_common_wei_shop_coupon_toast_status[1]);
                        } else if (info.getReceiveStatus() == STATUE_OVERDUE) {
                            ToastManager.appDefaultToast(AppUtil.getAppContext(), wdb_common_wei_shop_coupon_toast_status[2]);
                        } else if (info.getReceiveStatus() == STATUE_LIMITED) {
                            ToastManager.appDefaultToast(AppUtil.getAppContext(), wdb_common_wei_shop_coupon_toast_status[4]);
                        } else if (info.getReceiveStatus() == STATUE_DELETE) {
                            ToastManager.appDefaultToast(AppUtil.getAppContext(), wdb_common_wei_shop_coupon_toast_status[0]);
                        } else {
                            ToastManager.appDefaultToast(AppUtil.getAppContext(), wdb_common_wei_shop_coupon_toast_status[3]);
                        }
                        // onReceiveSuccess is called for every server response, including non-zero
                        // statuses, so callers must check info.getReceiveStatus() themselves.
                        if (null != listener) {
                            listener.onReceiveSuccess(info);
                        }
                    }

                });
        return true;
    }

    /**
     * @param couponId  优惠券id
     * @param couponType  优惠券类型
     * @param retailShopId  领券用户店铺ID
     * @param supplyShopId  领券店铺ID
     * @param listener   领取结果回调
     */
    public boolean receiveCoupon(String couponId, String couponType, String retailShopId
            , String supplyShopId
            , final onReceiveCouponListener listener) {
        // Shows the success toast by default.
        return receiveCoupon(couponId,couponType,retailShopId,supplyShopId,listener,true);
    }

    /**
     * 判断优惠券状态是否在领取返回的status的范围内
     */
    public boolean isInNomalStatues(int status) {
        // Accepts 0 through 6 inclusive, one above the highest named code STATUE_SYSTEM_ERROR; for
        // example 6 returns true, while 7 or -1 return false.
        return status >= STATUE_SUCCESS && status <= 6;
    }

    /**
     * 优惠券领取结果回调
     */
    public interface onReceiveCouponListener {

        //领取成功
        void onReceiveSuccess(ReceiveCouponInfo info);

        //领取失败
        void onReceiveFail(ThorException e);
    }
}
