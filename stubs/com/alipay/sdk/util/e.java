// Stand-in for the Alipay SDK (com.alipay.sdk), a payment service not rebuilt here: the SDK's error log (the code names it e).
package com.alipay.sdk.util;

import android.util.Log;

public class e {
    public static void a(Throwable throwable) {
        Log.e("AlipaySdk", String.valueOf(throwable), throwable);
    }
}
