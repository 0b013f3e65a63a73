package com.jalnelix.android.wdb.shop.util;

import android.content.Context;

/** dp to pixel conversion for the shop's category views. */
public class ShopDensityUtil {

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
