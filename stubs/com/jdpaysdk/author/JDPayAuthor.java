// Stand-in for the JD Pay SDK, a payment service not rebuilt here: the JD app is never opened, so nothing is paid and the cashier asks its server for the (unpaid) state.
package com.jdpaysdk.author;

import android.app.Activity;

public class JDPayAuthor {
    /** Hands the order to JD Pay; this stand-in takes no payment. */
    public void author(Activity activity, String orderId, String merchant, String appId, String signData, String extraInfo) {
    }
}
