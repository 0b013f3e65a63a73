// Stand-in for the SwiftPass SDK's payment launcher: a billing service, so nothing is paid; the buyer comes back unpaid and the cashier asks its server for the state.
package com.switfpass.pay.activity;

import android.app.Activity;

import com.switfpass.pay.bean.RequestMsg;

public class PayPlugin {
    /** Hands the order to the provider; this stand-in takes no payment. */
    public static void unifiedAppPay(Activity activity, RequestMsg msg) {
    }
}
