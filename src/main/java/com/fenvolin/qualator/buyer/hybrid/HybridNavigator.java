package com.fenvolin.qualator.buyer.hybrid;

import android.content.Context;

/**
 * The navigator some screens name; it opens web pages as HybridRouter does.
 */
public class HybridNavigator {
    public static boolean openPage(Context context, String url, String title) {
        return HybridRouter.openPageWithTitle(context, url, title);
    }
}
