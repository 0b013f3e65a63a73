// Stand-in for the Cocos Creator engine runtime (com.cocos.lib), an engine not rebuilt here.
package com.cocos.lib;

import android.content.Context;

public final class CanvasRenderingContext2DImpl {

    private static Context context;

    private CanvasRenderingContext2DImpl() {
    }

    public static void init(Context ctx) {
        context = ctx;
    }

    public static void destroy() {
        context = null;
    }
}
