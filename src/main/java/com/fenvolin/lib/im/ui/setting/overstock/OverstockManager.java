package com.fenvolin.lib.im.ui.setting.overstock;

import com.fenvolin.lib.im.request.NetworkCallbackFactory;
import com.fenvolin.lib.im.request.RequestManager;
import com.fenvolin.lib.im.request.http.HttpRequestFactory;
import com.fenvolin.lib.im.request.http.bean.setting.OverstockBean;
import com.fenvolin.lib.im.request.http.bean.setting.OverstockCustomerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 客服积压消息提醒：设置页之间共用的一份设置，和它的读写请求
 */
public class OverstockManager {

    /** 正在编辑的设置；拉取成功后换成服务端的那份 */
    public static OverstockBean overstockBean = new OverstockBean();

    public static OverstockBean getOverstockBean() {
        return overstockBean;
    }

    public static void switchStatus(NetworkCallbackFactory.AbsCommonCallback<Boolean> callback) {
        RequestManager.sendThorRequest(HttpRequestFactory.createGetOverstockSwitch(), callback);
    }

    public static void close(NetworkCallbackFactory.AbsCommonCallback<Object> callback) {
        RequestManager.sendThorRequest(HttpRequestFactory.createCloseOverstock(), callback);
    }

    public static void getConfig(final NetworkCallbackFactory.AbsCommonCallback<OverstockBean> callback) {
        RequestManager.sendThorRequest(HttpRequestFactory.createGetOverstockConfig(),
                new NetworkCallbackFactory.AbsCommonCallback<OverstockBean>() {
                    @Override
                    public void onSuccess(OverstockBean result) {
                        if (result != null) {
                            if (result.weeks == null) {
                                result.weeks = new ArrayList<>();
                            }
                            if (result.beginTime == null) {
                                result.beginTime = "";
                            }
                            if (result.endTime == null) {
                                result.endTime = "";
                            }
                            if (result.customers == null) {
                                result.customers = new ArrayList<>();
                            }
                            overstockBean = result;
                        }
                        callback.onSuccess(overstockBean);
                    }

                    @Override
                    public void onError(int code, String errMsg) {
                        callback.onError(code, errMsg);
                    }
                });
    }

    public static void setConfig(NetworkCallbackFactory.AbsCommonCallback<Object> callback) {
        OverstockBean bean = overstockBean;
        List<Long> customerUids = new ArrayList<>();
        if (bean.notifyOthers) {
            for (OverstockCustomerBean customer : bean.customers) {
                customerUids.add(customer.uid);
            }
        }
        RequestManager.sendThorRequest(HttpRequestFactory.createSetOverstockConfig(bean.weeks, bean.beginTime,
                bean.endTime, bean.cusCount, bean.msgCount, bean.notifyShop, bean.notifyOthers, bean.notifySelf,
                customerUids), callback);
    }

    public static void getCustomList(NetworkCallbackFactory.AbsCommonCallback<List<OverstockCustomerBean>> callback) {
        RequestManager.sendThorRequest(HttpRequestFactory.createGetOverstockCustomerList(), callback);
    }
}
