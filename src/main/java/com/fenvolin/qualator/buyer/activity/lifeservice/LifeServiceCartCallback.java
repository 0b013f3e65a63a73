package com.fenvolin.qualator.buyer.activity.lifeservice;

import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * Once the header's shop name is laid out, a name that runs over one line is cut to one line
 * with an ellipsis, so the notice under it keeps its place; it listens for that one layout only.
 */
final class LifeServiceCartCallback implements ViewTreeObserver.OnGlobalLayoutListener {
    private final ServiceShopActivity activity;
    private final TextView shopName;

    LifeServiceCartCallback(ServiceShopActivity activity, TextView shopName) {
        this.activity = activity;
        this.shopName = shopName;
    }

    @Override
    public void onGlobalLayout() {
        shopName.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (!activity.isFinishing() && shopName.getLineCount() > 1) {
            shopName.setSingleLine(true);
            shopName.setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
