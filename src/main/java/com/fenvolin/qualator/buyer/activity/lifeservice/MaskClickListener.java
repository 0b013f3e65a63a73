package com.fenvolin.qualator.buyer.activity.lifeservice;

import android.graphics.drawable.Drawable;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.tool.ScrollUtils;
import com.jalnelix.android.wdb.shop.R;

/**
 * Over the category's picture the title bar is clear, with the clear back icon; as the picture
 * scrolls away the bar takes on the dark colour, and once it is gone the title turns to the
 * primary colour, the back icon and the title's cart icon to their solid forms.
 */
final class MaskClickListener implements AbsListView.OnScrollListener {
    private final ServiceShopActivity activity;
    private final int barColor;
    private final int titleColor;
    private final Drawable cart;
    private final Drawable back;
    private final int headerHeight;
    private final Drawable backTransparent;
    private Boolean covered;

    MaskClickListener(ServiceShopActivity activity, int barColor, int titleColor, Drawable cart, Drawable back,
                      int headerHeight, Drawable backTransparent) {
        this.activity = activity;
        this.barColor = barColor;
        this.titleColor = titleColor;
        this.cart = cart;
        this.back = back;
        this.headerHeight = headerHeight;
        this.backTransparent = backTransparent;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        float alpha = 1;
        if (firstVisibleItem == 0 && view.getChildCount() > 0 && headerHeight > 0) {
            alpha = Math.min(1, Math.max(0, -view.getChildAt(0).getTop() / (float) headerHeight));
        }
        activity.getTitleBar().setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, barColor));
        boolean nowCovered = alpha >= 1;
        if (covered == null || covered != nowCovered) {
            covered = nowCovered;
            ((ImageButton) activity.getTitleBar().findViewById(R.id.wdb_back)).setImageDrawable(nowCovered ? back : backTransparent);
            if (nowCovered) {
                ((TextView) activity.getTitleBar().findViewById(R.id.wdb_title_text)).setTextColor(titleColor);
                activity.setTitleCompoundDrawable(null, cart);
            }
        }
    }
}
