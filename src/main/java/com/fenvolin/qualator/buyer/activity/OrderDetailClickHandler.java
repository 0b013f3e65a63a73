package com.fenvolin.qualator.buyer.activity;

import android.view.View;
import android.widget.AbsListView;

/**
 * The manicure detail's list scroll, as the massage detail's delegate: once the content has
 * scrolled up past the header picture (less 40 px), the tip shows the product's title, as the
 * massage page's title shows; near the top it hides.
 */
class OrderDetailClickHandler implements AbsListView.OnScrollListener {

    private final ManicureProductActivity activity;
    private final int pictureHeight;

    OrderDetailClickHandler(ManicureProductActivity activity, int pictureHeight) {
        this.activity = activity;
        this.pictureHeight = pictureHeight;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        View first = view.getChildAt(0);
        if (first == null) {
            return;
        }
        // The picture is the first row; past it, its height is subtracted from the row's top.
        int itemTop = firstVisibleItem > 0 ? first.getTop() - pictureHeight : first.getTop();
        if (itemTop < -40) {
            activity.tipText.setText(activity.product.getTitle());
            activity.tipText.setVisibility(View.VISIBLE);
        } else {
            activity.tipText.setVisibility(View.GONE);
        }
    }
}
