package com.fenvolin.qualator.buyer.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences shared between the app's processes: the file is reopened from disk by each process
 * that asks for it, so a value written by one is read by the others.
 */
public final class MultiProcessSharedPreferences {

    private MultiProcessSharedPreferences() {
    }

    @SuppressWarnings("deprecation")
    public static SharedPreferences with(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }
}
