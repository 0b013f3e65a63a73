/*
 * Queries the UnionPay SDK for the device's secure-element pay info. The reported seType is stored
 * in the static currentSeType only when it is one of six listed codes; otherwise, and on error,
 * currentSeType is reset to "". Both outcomes are logged under the unionPayInit event name.
 * supportedPayBrands is a separate fixed set of brand strings, filled when the class loads.
 */
package com.fenvolin.payment.util;

import android.content.Context;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;
import com.unionpay.UPQuerySEPayInfoCallback;

import java.util.HashSet;
import java.util.Set;

public class UnionPayHelper {

    public static final String seTypeCode04 = "04";

    public static final String seTypeCode27 = "27";

    public static final String seTypeCode02 = "02";

    public static final String seTypeCode25 = "25";

    public static final String seTypeCode29 = "29";

    public static final String seTypeCode33 = "33";

    /**
     * Filled by the static block below with the six code constants. Membership decides whether
     * querySePayInfo keeps a reported seType.
     */
    public static final Set<String> supportedSeTypes = new HashSet<>();

    static {
        supportedSeTypes.add(seTypeCode04);
        supportedSeTypes.add(seTypeCode27);
        supportedSeTypes.add(seTypeCode02);
        supportedSeTypes.add(seTypeCode25);
        supportedSeTypes.add(seTypeCode29);
        supportedSeTypes.add(seTypeCode33);
    }

    public static final Set<String> supportedPayBrands = new HashSet<>();

    static {
        supportedPayBrands.add("UNIONPAY");
        supportedPayBrands.add("HUAWEIPAY");
        supportedPayBrands.add("XIAOMIPAY");
        supportedPayBrands.add("MEIZUPAY");
        supportedPayBrands.add("SANXINGPAY");
        supportedPayBrands.add("VIVOPAY");
        supportedPayBrands.add("OPPOPAY");
        supportedPayBrands.add("JDZF");
    }

    /**
     * Starts as "" and stays "" until querySePayInfo's callback runs. After that it holds either
     * "" or a member of supportedSeTypes.
     */
    public static String currentSeType = "";

    public static void querySePayInfo(Context context) {
        UPPayAssistEx.getSEPayInfo(context, new UPQuerySEPayInfoCallback() {

            @Override
            public void onResult(String seName, String seType, int count, Bundle bundle) {
                // Example: "02" is kept, while an unlisted code resets currentSeType to "" and
                // overwrites any earlier value.
                if (supportedSeTypes.contains(seType)) {
                    currentSeType = seType;
                } else {
                    currentSeType = "";
                }
                // Logged as label and value pairs, with the event name as the message.
                PayLogger.logDebug(PayEventNames.unionPayInitEvent, "seType", seType, "seName", seName);
            }

            @Override
            public void onError(String seName, String seType, String errorCode, String errorDesc) {
                currentSeType = "";
                PayLogger.logWarning(PayEventNames.unionPayInitEvent, "seType", seType, "seName", seName, "code", errorCode, "desc", errorDesc);
            }
        });
    }
}
