package com.fenvolin.lib.analysis.net;

import android.content.Context;

/**
 * Helpers tying requests to the context that made them.
 */
public final class NetAppUtil {

    private NetAppUtil() {
    }

    /**
     * The tag for requests made from this context, e.g. "com.x.MainActivity@1a2b3c"; the same
     * context always gives the same tag, so its requests can be cancelled together.
     */
    public static String createTag(Context context) {
        if (context == null) {
            return null;
        }
        return context.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(context));
    }
}
