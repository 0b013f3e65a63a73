package com.fenvolin.payment.api;

import android.content.Context;

/**
 * Hands out the one gateway API of the process, made on first use with the application context.
 */
public class PayAPIFactory {

    private static IPayAPI api;

    public static synchronized IPayAPI createAPI(Context context) {
        if (api == null) {
            api = new PayAPI(context.getApplicationContext());
        }
        return api;
    }
}
