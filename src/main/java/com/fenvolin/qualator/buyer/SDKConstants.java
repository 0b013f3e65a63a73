/*
 * Groups app identifier strings as public static constants.
 */
package com.fenvolin.qualator.buyer;

public class SDKConstants {

    public static final String APP_ID_WEIXIN = "YOUR_WEIXIN_APP_ID";


	public static final String APP_ID_UT = "YOUR_UT_APP_ID";
}
