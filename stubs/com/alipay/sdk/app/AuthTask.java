// Stand-in for the Alipay SDK (com.alipay.sdk), a payment service not rebuilt here: every authorization answers failed (resultStatus 4000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class AuthTask {
    private final Activity activity;

    public AuthTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("memo", "Alipay authorization is not available to " + (activity == null ? "" : activity.getPackageName()));
        result.put("result", "");
        return result;
    }
}
