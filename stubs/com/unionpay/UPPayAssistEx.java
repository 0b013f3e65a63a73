// Stand-in for the UnionPay SDK (com.unionpay), a payment service not rebuilt here: no phone wallet is found and every payment answers unpaid ("fail") unless a test sets the answer.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Starts UnionPay's cashier. The stand-in's cashier is {@link UPPayStandInActivity}: it hands
 * the caller's activity the answer under "pay_result", as the SDK does, and closes.
 */
public class UPPayAssistEx {
    public static final int REQUEST_CODE = 10;

    private static String answer = "fail";

    /** Only a test's own call sets what the cashier answers ("success", "fail" or "cancel"). */
    public static void setAnswerForTest(String payResult) {
        answer = payResult;
    }

    static String answer() {
        return answer;
    }

    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        if (!(context instanceof Activity)) {
            return -1;
        }
        Intent intent = new Intent(context, UPPayStandInActivity.class);
        intent.putExtra("tn", orderInfo);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        return 0;
    }

    public static int startSEPay(Context context, String spId, String sysProvider, String orderInfo, String mode, String seType) {
        return startPay(context, spId, sysProvider, orderInfo, mode);
    }

    /** No phone wallet is installed here. */
    public static int getSEPayInfo(Context context, UPQuerySEPayInfoCallback callback) {
        callback.onError("", "", "01", "no secure element");
        return 0;
    }
}
