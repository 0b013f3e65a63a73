package com.jalnelix.transaction.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Map;

/**
 * Older name of the trade helpers that some pages still call; each one hands on to TransactionUtil.
 */
public class TransactionUtils {

    public static void showToast(String text) {
        TransactionUtil.showToast(text);
    }

    public static void showMessage(String text) {
        TransactionUtil.showToast(text);
    }

    public static void trackClick(String name) {
        TransactionUtil.commitClickEvent(name);
    }

    public static void trackEvent(String name, Map<String, ?> args) {
        TransactionUtil.commitClickEvent(name, args);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
