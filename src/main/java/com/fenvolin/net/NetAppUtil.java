package com.fenvolin.net;

import android.content.Context;

/**
 * Holds the application context the requests were made with, for the network checks and headers
 * that need one, and names a request's tag after the context that sent it.
 */
public final class NetAppUtil {

    private static Context sAppContext;

    private NetAppUtil() {
    }

    public static void setAppContext(Context context) {
        if (context != null) {
            sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /** Null until a request has been made with a context. */
    public static Context getAppContext() {
        return sAppContext;
    }

    public static String createTag(Context context) {
        if (context == null) {
            return null;
        }
        return context.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(context));
    }

    /** The pool for requests and uploads that the app does not rest on. */
    public static java.util.concurrent.Executor getNormalExecutors() {
        return ThreadExecutors.NORMAL_REQUEST_THREAD_POOL;
    }
}
