package com.jalnelix.live.pull.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ViewFlipper;

/**
 * A one-line ticker: one row per item of its listener, turning to the next every 3 seconds; a
 * row's click goes to the listener.
 */
public class AutoScrollView extends ViewFlipper {

    /** The ticker's items. */
    public interface ItemListener {
        int getCount();

        void bindItem(View itemView, int position);

        void onItemClick(int position);
    }

    private int itemLayout;
    private ItemListener listener;

    public AutoScrollView(Context context) {
        super(context);
    }

    public AutoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemLayout(int layoutId) {
        itemLayout = layoutId;
    }

    public void setItemListener(ItemListener listener) {
        this.listener = listener;
    }

    /** Builds the rows anew from the listener and starts turning when there is more than one. */
    public void startScroll() {
        stopFlipping();
        removeAllViews();
        if (listener == null) {
            return;
        }
        for (int i = 0; i < listener.getCount(); i++) {
            View row = LayoutInflater.from(getContext()).inflate(itemLayout, this, false);
            listener.bindItem(row, i);
            row.setOnClickListener(new TickerClickListener(listener, i));
            addView(row);
        }
        if (getChildCount() > 1) {
            setFlipInterval(3000);
            startFlipping();
        }
    }
}
