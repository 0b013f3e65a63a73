package com.fenvolin.lib.wxpay;

import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;

/**
 * The app's WeChat pay settings: the WeChat app id, as the account setup gives it.
 */
public class WXPay {
    public static final String APP_ID = ACCoreConfig.getInstance().getWxAppId();
}
