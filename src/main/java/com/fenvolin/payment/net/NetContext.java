/*
 * Keeps the application Context set by init and hands out a class-name key for a Context and the
 * shared priority executor.
 */
package com.fenvolin.payment.net;

import android.content.Context;

import java.util.concurrent.ExecutorService;

public class NetContext {
    public static final String CONTEXT_KEY_PREFIX = "context_";
    private static Context appContext;

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        // Keeps the application context, not the one passed; a null argument leaves any earlier
        // value.
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }

    public static String getContextKey(Context context) {
        return (CONTEXT_KEY_PREFIX + context.getClass().getSimpleName());
    }

    public static ExecutorService getExecutor() {
        return ThreadExecutors2.priorityExecutor;
    }
}
