// Stand-in for the MegLive liveness SDK's resource finder (com.megvii.meglive_sdk.i.af): raw resource ids by name.
package com.megvii.meglive_sdk.i;

import android.content.Context;

public final class af {
    private final Context context;

    private af(Context context) {
        this.context = context.getApplicationContext();
    }

    public static af a(Context context) {
        return new af(context);
    }

    /** The id of raw resource name, or 0 when the app has none. */
    public int c(String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }
}
