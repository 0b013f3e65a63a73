// Stand-in for the Cocos Creator engine runtime (com.cocos.lib), an engine not rebuilt here.
package com.cocos.lib;

import android.app.Activity;
import android.content.Context;

public final class GlobalObject {

    private static Context context;
    private static Activity activity;

    private GlobalObject() {
    }

    public static void init(Context ctx, Activity act) {
        context = ctx;
        activity = act;
    }

    public static Context getContext() {
        return context;
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void destroy() {
        context = null;
        activity = null;
    }
}
