package com.fenvolin.payment.api;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * The WeChat API of the payment SDK ({@link IPayAPI#getWXAPI()}), for the app's WeChat receivers.
 */
public class WxApiHolder {

    private final IPayAPI payApi;

    private WxApiHolder(IPayAPI payApi) {
        this.payApi = payApi;
    }

    public static WxApiHolder getInstance(Context context) {
        return new WxApiHolder(PayAPIFactory.createAPI(context));
    }

    public IWXAPI getApi() {
        return payApi.getWXAPI();
    }
}
