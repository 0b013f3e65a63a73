package com.fenvolin.qualator.buyer.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A count with minus and plus buttons, for items put in a shop cart. Each tap first asks the listener;
 * the minus button and the count hide at zero.
 */
public class CountAddAndReduceWidget extends LinearLayout {

    private final TextView reduceButton;
    private final TextView countText;
    private final TextView addButton;
    private CountChangeListener listener;
    private int count;

    public CountAddAndReduceWidget(Context context) {
        this(context, null);
    }

    public CountAddAndReduceWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        reduceButton = makeButton(context, "\u2212");
        countText = new TextView(context);
        countText.setTextColor(0xFF333333);
        countText.setGravity(Gravity.CENTER);
        countText.setMinWidth((int) (24 * context.getResources().getDisplayMetrics().density));
        addButton = makeButton(context, "+");
        addView(reduceButton);
        addView(countText);
        addView(addButton);
        reduceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int before = count;
                if (before > 0 && (listener == null || listener.canDecrease(v)) && count == before) {
                    setCount(before - 1);
                }
            }
        });
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int before = count;
                if ((listener == null || listener.canIncrease(v)) && count == before) {
                    setCount(before + 1);
                }
            }
        });
        setCount(0);
    }

    private static TextView makeButton(Context context, String label) {
        TextView button = new TextView(context);
        int size = (int) (28 * context.getResources().getDisplayMetrics().density);
        button.setText(label);
        button.setTextSize(18);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(0xFFFE5A4C);
        button.setGravity(Gravity.CENTER);
        button.setLayoutParams(new LayoutParams(size, size));
        return button;
    }

    public void setCountChangeListener(CountChangeListener listener) {
        this.listener = listener;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = Math.max(0, count);
        countText.setText(String.valueOf(this.count));
        int visibility = this.count > 0 ? VISIBLE : INVISIBLE;
        reduceButton.setVisibility(visibility);
        countText.setVisibility(visibility);
    }
}
