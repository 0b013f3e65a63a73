/*
 * Builds explicit Intents to Activity classes and holds the action strings for the payment
 * screens. createResolvedIntent asks PackageManager which activities match an intent. It loads the
 * class of the first match that has activity info and returns an explicit Intent for that class.
 * It returns null when there is no match, when no match has activity info, or when loading fails.
 */
package com.fenvolin.payment.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.fenvolin.lib.log.LoggerFactory;

import java.util.List;

public class PayIntents {
    /**
     * Returns an explicit Intent for cls, started from context.
     */
    public static Intent createIntent(Activity context, String action, Class<? extends Activity> cls) {
        return new Intent(context, cls);
    }

    public static Intent createResolvedIntent(Activity context, Intent intent) {
        if (context == null || intent == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits results to activities that declare the DEFAULT category, the
        // same set startActivity considers for an implicit intent.
        List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (list.size() > 0) {
            for (ResolveInfo info : list) {
                if (info.activityInfo != null) {
                    String clsName = info.activityInfo.name;
                    try {
                        // Class.forName uses this class's loader, so the matched activity must be
                        // loadable from this app's own classes; otherwise it throws
                        // ClassNotFoundException.
                        Class cls = Class.forName(clsName);
                        if (cls != null) {
                            // The new Intent carries only the component. The action, data and
                            // extras of the input intent are not copied into it.
                            return new Intent(context, cls);
                        }
                    } catch (Exception e) {
                        LoggerFactory.getDefaultLogger().e(e.getStackTrace());
                        // A load failure ends the search with null, even if a later match could
                        // have loaded.
                        return null;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Action strings for the payment screens' intent filters. An Intent carrying one of them can
     * be passed to createResolvedIntent to get an explicit Intent.
     */
    public static final String actionPay = "com.fenvolin.payment.ACTION_PAY";
    public static final String actionMyBankcard = "com.fenvolin.payment.ACTION_MY_BANKCARD";
    public static final String actionH5 = "com.fenvolin.payment.ACTION_H5";
    public static final String actionNativePay = "com.fenvolin.payment.ACTION_NATIVE_PAY";
    public static final String actionInputBankcardNumber = "com.fenvolin.payment.ACTION_INPUT_BANKCARD_NUMBER";
    public static final String actionInputBankcardInfo = "com.fenvolin.payment.ACTION_INPUT_BANKCARD_INFO";
    public static final String actionSmsVerify = "com.fenvolin.payment.ACTION_SMS_VERIFY";
    public static final String actionSetPassword = "com.fenvolin.payment.ACTION_SET_PASSWORD";
    public static final String actionPayProcessing = "com.fenvolin.payment.ACTION_PAY_PROCESSING";
    public static final String actionPickBankcard = "com.fenvolin.payment.ACTION_PICK_BANKCARD";
    public static final String actionBankDetail = "com.fenvolin.payment.ACTION_BANK_DETAIL";
    public static final String actionManagePwd = "com.fenvolin.payment.ACTION_MANAGE_PWD";
    public static final String actionAuthenticated = "com.fenvolin.payment.ACTION_AUTHENTICATED";
    public static final String actionModifyPwd = "com.fenvolin.payment.ACTION_MODIFY_PWD";
    public static final String actionPayResultProcessing = "com.fenvolin.payment.ACTION_PAY_RESULT_PROCESSING";
    public static final String actionSupportBanks = "com.fenvolin.payment.ACTION_SUPPORT_BANKS";
    public static final String actionPayByPassword = "com.fenvolin.payment.ACTION_PAY_BY_PASSWORD";
    public static final String actionPayBySmsCode = "com.fenvolin.payment.ACTION_PAY_BY_SMS_CODE";
    public static final String actionUseH5 = "com.fenvolin.payment.ACTION_USE_H5";
    public static final String actionManagePwdFree = "com.fenvolin.payment.ACTION_MANAGE_PWD_FREE";
    public static final String actionQuickCheck = "com.fenvolin.payment.ACTION_QUICK_CHECK";
    public static final String actionEditPwdFree = "com.fenvolin.payment.ACTION_EDIT_PWD_FREE";
}
