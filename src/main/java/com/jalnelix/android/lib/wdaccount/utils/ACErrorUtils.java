/*
 * Turns an ACException into display text, falling back to a localized default: the generic error
 * text for positive codes and the network error text for zero or negative codes.
 */
package com.jalnelix.android.lib.wdaccount.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jalnelix.android.lib.wdaccount.core.model.ACException;
import com.jalnelix.android.lib.wdaccount.ui.R;

public class ACErrorUtils {

    public static String getErrorDesc(Context context,ACException e) {
        if (e.getCode() > 0) {
            return getErrorDesc(e,context.getResources().getString(R.string.ac_def_error_desc));
        }else{
            return getErrorDesc(e,context.getResources().getString(R.string.ac_def_network_error_desc));
        }
    }

    public static String getErrorDesc(ACException e, String def) {
        // A negative code discards even a non-empty description, while code zero with a
        // description still returns that description.
        if (e == null || TextUtils.isEmpty(e.getDescription()) || e.getCode() < 0) {
            return def;
        } else {
            return e.getDescription();
        }
    }
}
