// Stand-in for the SwiftPass (WeChat via a payment provider) SDK's constants; billing is not rebuilt here.
package com.switfpass.pay;

public class MainApplication {
    public static final String WX_APP_TYPE = "pay.weixin.app";
}
