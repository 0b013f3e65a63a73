package com.jalnelix.android.lib.wdaccount.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fenvolin.lib.log.Logger;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * The account library's log, under the tag "WDAccount" or "WDAccount-" and a sub tag, with the
 * small page helpers the library's screens share (keyboard, page state, network, bridge params).
 */
public class ACLogger extends Logger {

    private static final ACLogger LOGGER = new ACLogger("WDAccount");

    public ACLogger(String tag) {
        super(tag);
    }

    public static ACLogger getLogger() {
        return LOGGER;
    }

    public static ACLogger getInstance() {
        return LOGGER;
    }

    public static ACLogger getLogger(String tag) {
        return tag == null || tag.length() == 0 ? LOGGER : new ACLogger("WDAccount-" + tag);
    }

    public static ACLogger tag(String tag) {
        return getLogger(tag);
    }

    public void error(Object message, Throwable throwable) {
        e(message, throwable);
    }

    public static void hideSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        hideSoftInput(context, view);
    }

    public static void showKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static boolean isActivityFinished(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isActivityInvalid(Activity activity) {
        return isActivityFinished(activity);
    }

    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    /**
     * A bridge call's JSON parameters as a Bundle of strings.
     */
    public static Bundle convertParams(JSONObject param) {
        Bundle bundle = new Bundle();
        if (param == null) {
            return bundle;
        }
        Iterator<String> keys = param.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            bundle.putString(key, param.optString(key));
        }
        return bundle;
    }
}
