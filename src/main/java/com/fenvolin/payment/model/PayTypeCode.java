/*
 * Channel code strings that PayTypeResolver.getPayType compares with a channel's code to choose
 * its pay type.
 */
package com.fenvolin.payment.model;

public class PayTypeCode {
    public static final String KEY_WX_PAY = "WXPAY";
    public static final String KEY_ALIPAY = "ALIPAY";
    public static final String KEY_UNION_PAY = "UNIONPAY";
    public static final String KEY_JDZF = "JDZF";
}
