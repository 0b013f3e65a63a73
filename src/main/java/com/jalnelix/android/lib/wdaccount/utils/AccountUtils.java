package com.jalnelix.android.lib.wdaccount.utils;

import android.text.InputFilter;

/**
 * Phone input limits by zone and the agreement and help pages the login pages link to.
 */
public class AccountUtils {

    /** Mainland numbers: 11 digits. */
    public static final InputFilter[] CHINA_PHONE_FILTERS = AccountConstants.PHONE_INPUT_FILTERS;
    /** Numbers of other zones run up to 15 digits. */
    public static final InputFilter[] FOREIGN_PHONE_FILTERS = new InputFilter[]{
            new InputFilter.LengthFilter(15)
    };
    public static final InputFilter[] OTHER_PHONE_FILTERS = FOREIGN_PHONE_FILTERS;

    public static String getLoginProblemUrl() {
        return AccountConstants.getLoginHelpUrl();
    }

    public static String getAgreementUrl() {
        return AccountConstants.getUserAgreementUrl();
    }

    public static String getPrivacyUrl() {
        return AccountConstants.getPrivacyPolicyUrl();
    }

    public static String getProhibitGoodsUrl() {
        return AccountConstants.getDiyPageUrl();
    }
}
