/*
 * Wraps five order-check server calls behind one lazily created instance. Each public method
 * builds a request through HttpRequestFactory, sends it with RequestManager.sendThorRequest, and
 * relays the reply to the caller's AbsCommonCallback. Every relay logs first, then forwards the
 * data, or the error code and message, unchanged. It skips the forward when the callback is null.
 * Progress updates are received and dropped. The class holds no state of its own, so its methods
 * can be called in any order; the activity below moves results to the UI thread itself rather than
 * relying on the thread the reply arrives on.
 */
package com.fenvolin.lib.im.ui.setting.order;

import com.fenvolin.lib.im.request.IRespCallback;
import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;
import com.fenvolin.lib.im.request.http.bean.setting.CheckOrderBean;
import com.fenvolin.lib.im.util.ImLog;

public class CheckOrderManager {

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private CheckOrderManager(){}

    /**
     * Holder idiom: INSTANCE is built when InnerHolder is first initialized, which happens on the
     * first getInstance call, and JVM class-initialization locking makes concurrent first callers
     * see the same object.
     */
    private static class InnerHolder{
        static CheckOrderManager INSTANCE = new CheckOrderManager();
    }

    public static CheckOrderManager getInstance(){
        return InnerHolder.INSTANCE;
    }

    /**
     * 获取店铺核对订单开关状态
     * @param callback 回调接口
     */
    public void getCheckOrderSwitchStatus(final NetworkCallbackFactory.AbsCommonCallback<CheckOrderBean> callback){
        // The bean is passed to the caller exactly as RequestManager delivers it; no field is read
        // or checked here.
        RequestManager.sendThorRequest(HttpRequestFactory.createGetCheckOrderSwitchStatus(), new IRespCallback<CheckOrderBean>() {
            @Override
            public void onSuccess(CheckOrderBean data) {
                ImLog.debug("-lz- getCheckOrderSwitchStatus success");
                // The null check lets callers send the request without caring about the result.
                if (callback != null){
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Code and message are concatenated with no separator, so code 19 with message "x"
                // logs as "...error 19x".
                ImLog.error("-lz- getCheckOrderSwitchStatus error " + code + msg);
                if (callback != null){
                    callback.onError(code, msg);
                }
            }

            @Override
            public void onProgress(int i) {

            }
        });
    }

    /**
     * 设置店铺核对订单开关状态
     * @param key 设置状态的key
     * @param switchValue 店铺开关状态
     * @param callback 回调接口
     */
    public void setCheckOrderSwitchStatus(String key, int switchValue, final NetworkCallbackFactory.AbsCommonCallback<Object> callback){
        // The key selects which switch the server updates; the activity passes "checkOrderSwitch"
        // or "sellerVisibleSwitch" together with 0 or 1.
        RequestManager.sendThorRequest(HttpRequestFactory.createSetCheckOrderSwitchStatus(key, switchValue), new IRespCallback<Object>() {
            @Override
            public void onSuccess(Object data) {
                ImLog.debug("-lz- setCheckOrderSwitchStatus success");
                if (callback != null){
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                ImLog.error("-lz- setCheckOrderSwitchStatus error " + code + msg);
                if (callback != null){
                    callback.onError(code, msg);
                }
            }

            @Override
            public void onProgress(int i) {
                
            }
        });
    }

    /**
     * 查询某个订单能否修改收货信息
     * @param orderId 订单编号
     * @param callback 回调接口
     */
    public void checkCanChangeOrderAddress(String orderId, final NetworkCallbackFactory.AbsCommonCallback<Integer> callback){
        // The Integer result is not interpreted here; its meaning is left to the caller.
        RequestManager.sendThorRequest(HttpRequestFactory.createCheckCanChangeOrderAddress(orderId), new IRespCallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                ImLog.debug("-lz- checkCanChangeOrderAddress success");
                if (callback != null){
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                ImLog.error("-lz- checkCanChangeOrderAddress error " + code + msg);
                if (callback != null){
                    callback.onError(code, msg);
                }
            }

            @Override
            public void onProgress(int i) {

            }
        });
    }

    /**
     * 用户点击核对订单卡片，检查状态
     * @param platform 平台标识
     * @param sellerId 卖家Id
     * @param buyerId 买家Id
     * @param orderId 订单交易Id
     * @param orderNo 订单编号
     */
    public void buyerCheckOrderStatus(int platform, long sellerId, String buyerId, long orderId, String orderNo, final NetworkCallbackFactory.AbsCommonCallback<Integer> callback){
        // The buyer variant takes orderId as a long, while the seller variant below takes it as a
        // String.
        RequestManager.sendThorRequest(HttpRequestFactory.buyerCheckOrderStatus(platform, sellerId, buyerId, orderId, orderNo), new IRespCallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                ImLog.debug("-lz- buyerCheckOrderStatus success");
                if (callback != null){
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                ImLog.error("-lz- buyerCheckOrderStatus error " + code + msg);
                if (callback != null){
                    callback.onError(code, msg);
                }
            }

            @Override
            public void onProgress(int i) {

            }
        });
    }

    /**
     * 用户点击核对订单卡片，检查状态
     * @param platform 平台标识
     * @param sellerId 卖家Id
     * @param buyerId 买家Id
     * @param orderId 订单交易Id
     * @param orderNo 订单编号
     * @param updateTimeStamp 更新时间戳
     * @param remark 备注
     */
    public void sellerCheckOrderStatus(int platform, long sellerId, String buyerId, String orderId, String orderNo, long updateTimeStamp, String remark, final NetworkCallbackFactory.AbsCommonCallback<Integer> callback){
        // Same relay pattern as the buyer call, with updateTimeStamp and remark also sent to the
        // request factory.
        RequestManager.sendThorRequest(HttpRequestFactory.sellerCheckOrderStatus(platform, sellerId, buyerId, orderId, orderNo, updateTimeStamp, remark),new IRespCallback<Integer>() {
            @Override
            public void onSuccess(Integer data) {
                ImLog.debug("-lz- sellerCheckOrderStatus success");
                if (callback != null){
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onError(int code, String msg) {
                ImLog.error("-lz- sellerCheckOrderStatus error " + code + msg);
                if (callback != null){
                    callback.onError(code, msg);
                }
            }

            @Override
            public void onProgress(int i) {

            }
        });
    }


}
