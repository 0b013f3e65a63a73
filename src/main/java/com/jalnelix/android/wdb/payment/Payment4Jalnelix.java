package com.jalnelix.android.wdb.payment;

import android.app.Application;

import com.fenvolin.payment.api.PayAPIFactory;

/**
 * Tells the payment SDK, for the app's pay page, the WeChat app id that WeChat payments are made
 * under.
 */
public class Payment4Jalnelix {

    public static void initPayment(Application application, String wxAppId) {
        PayAPIFactory.createAPI(application).setWXAppId(wxAppId);
    }
}
