package com.fenvolin.qualator.buyer.hybrid;

import android.content.Context;

/**
 * The page opener some screens name; it opens links as HybridRouter does.
 */
public class HybridPageOpener {
    public static boolean open(Context context, String url) {
        return HybridRouter.open(context, url);
    }

    public static boolean openUrl(Context context, String url) {
        return HybridRouter.openUrl(context, url);
    }

    public static boolean openPage(Context context, String url) {
        return HybridRouter.openPage(context, url);
    }

    public static boolean openPage(Context context, String url, String title) {
        return HybridRouter.openPageWithTitle(context, url, title);
    }
}
