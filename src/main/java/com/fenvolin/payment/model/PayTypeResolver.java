/*
 * Turns one payment option into an integer pay type for callers to branch on. A bound bank card
 * becomes password or SMS verification, depending on whether a pay password is set. A payment
 * channel is classed first by its dbcr kind and then, for "GC" channels, by its code. Anything
 * unmatched, including null input, yields TYPE_UNKNOWN.
 */
package com.fenvolin.payment.model;

public class PayTypeResolver {

    /**
     * Returned for null input, for any other PayTypeInfo subclass, and for a channel whose kind or
     * code matches no branch below.
     */
    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_WEIXIN = 2;
    public static final int TYPE_ALIPAY = 3;
    public static final int TYPE_PASSWORD = 4;
    public static final int TYPE_SMS_VERIFY = 5;
    public static final int TYPE_BANKCARD = 6;
    public static final int TYPE_WEIXIN_HLB = 9;
    public static final int TYPE_UNIONPAY = 10;
    public static final int TYPE_UNIONPAY_HUAWEI = 11;
    public static final int TYPE_UNIONPAY_XIAOMI = 12;
    public static final int TYPE_UNIONPAY_MEIZU = 13;
    public static final int TYPE_UNIONPAY_SANXING = 14;
    public static final int TYPE_UNIONPAY_VIVO = 15;
    public static final int TYPE_UNIONPAY_OPPO = 16;
    public static final int TYPE_WEIXIN_MINIAPP = 17;
    public static final int TYPE_JDZF = 20;

    public static int getPayType(PayTypeInfo payTypeInfo, boolean hasSetPayPassword) {
        int payType = TYPE_UNKNOWN;
        if (payTypeInfo instanceof BankCardTypeInfo) {
            // The card's own fields are not read: true gives 4 (TYPE_PASSWORD) and false gives 5
            // (TYPE_SMS_VERIFY).
            if (hasSetPayPassword) {
                payType = TYPE_PASSWORD;
            } else {
                payType = TYPE_SMS_VERIFY;
            }
        } else if (payTypeInfo instanceof PayChanelTypeInfo) {
            PayChanelTypeInfo payChanelTypeInfo = (PayChanelTypeInfo) payTypeInfo;
            // equals is called on dbcr itself, so a PayChanelTypeInfo must carry a non-null dbcr,
            // and for GC channels a non-null code. Any dbcr other than DC, CC or GC leaves
            // TYPE_UNKNOWN.
            if (payChanelTypeInfo.dbcr.equals("DC") || payChanelTypeInfo.dbcr.equals("CC")) {
                payType = TYPE_BANKCARD;
            } else if (payChanelTypeInfo.dbcr.equals("GC")) {
                // The WeChat test runs first, so a channel flagged isDefaultWxChannel resolves to
                // a WeChat type even when its code is, say, ALIPAY.
                if (payChanelTypeInfo.code.equals(PayTypeCode.KEY_WX_PAY) || payChanelTypeInfo.isDefaultWxChannel) {
                    // Only the exact string "1" under jumpWxApp selects the mini-program type. A
                    // missing key, any other value or a null extMap gives TYPE_WEIXIN.
                    if (payChanelTypeInfo.extMap != null && "1".equals(payChanelTypeInfo.extMap.get("jumpWxApp")))
                        payType = TYPE_WEIXIN_MINIAPP;
                    else
                        payType = TYPE_WEIXIN;
                } else if (payChanelTypeInfo.code.equals("WXHLB")) {
                    payType = TYPE_WEIXIN_HLB;
                } else if (payChanelTypeInfo.code.equals(PayTypeCode.KEY_ALIPAY)) {
                    payType = TYPE_ALIPAY;
                } else if (payChanelTypeInfo.code.equals(PayTypeCode.KEY_UNION_PAY)) {
                    payType = TYPE_UNIONPAY;
                } else if (payChanelTypeInfo.code.equals("HUAWEIPAY")) {
                    payType = TYPE_UNIONPAY_HUAWEI;
                } else if (payChanelTypeInfo.code.equals("XIAOMIPAY")) {
                    payType = TYPE_UNIONPAY_XIAOMI;
                } else if (payChanelTypeInfo.code.equals("MEIZUPAY")) {
                    payType = TYPE_UNIONPAY_MEIZU;
                } else if (payChanelTypeInfo.code.equals("SANXINGPAY")) {
                    payType = TYPE_UNIONPAY_SANXING;
                }  else if (payChanelTypeInfo.code.equals("VIVOPAY")) {
                    payType = TYPE_UNIONPAY_VIVO;
                }else if (payChanelTypeInfo.code.equals("OPPOPAY")) {
                    payType = TYPE_UNIONPAY_OPPO;
                } else if (payChanelTypeInfo.code.equals(PayTypeCode.KEY_JDZF)) {
                    payType = TYPE_JDZF;
                }
            }
        }
        return payType;
    }
}
