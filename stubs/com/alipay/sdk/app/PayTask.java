// Stand-in for the Alipay SDK (com.alipay.sdk), a payment service not rebuilt here: every payment answers unpaid (resultStatus 4000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** The result in the SDK's "resultStatus={..};memo={..};result={..}" form; never paid here. */
    public String pay(String orderInfo, boolean showPayLoading) {
        String who = activity == null ? "" : activity.getPackageName();
        return "resultStatus={4000};memo={Alipay is not available to " + who + "};result={}";
    }
}
