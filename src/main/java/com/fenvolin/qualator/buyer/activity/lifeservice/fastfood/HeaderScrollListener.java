package com.fenvolin.qualator.buyer.activity.lifeservice.fastfood;

import android.graphics.drawable.Drawable;
import android.widget.AbsListView;
import android.widget.ImageButton;

import com.jalnelix.android.wdb.business.tool.ScrollUtils;
import com.jalnelix.android.wdb.shop.R;

/**
 * Over the intro's picture the title bar is clear; as the picture scrolls away the bar takes on
 * the given colour, and once it is gone the back button takes the given drawable.
 */
final class HeaderScrollListener implements AbsListView.OnScrollListener {
    private final FastFoodShopIntroActivity activity;
    private final int headerHeight;
    private final int color;
    private final Drawable backDrawable;
    private Drawable initialBack;

    HeaderScrollListener(FastFoodShopIntroActivity activity, int headerHeight, int color, Drawable backDrawable) {
        this.activity = activity;
        this.headerHeight = headerHeight;
        this.color = color;
        this.backDrawable = backDrawable;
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
        activity.getTitleBar().setBackgroundColor(ScrollUtils.getColorWithAlpha(alpha, color));
        ImageButton back = (ImageButton) activity.getTitleBar().findViewById(R.id.wdb_back);
        if (initialBack == null) {
            initialBack = back.getDrawable();
        }
        back.setImageDrawable(alpha >= 1 ? backDrawable : initialBack);
    }
}
