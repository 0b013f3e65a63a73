/*
 * Provides a tab label made of a title, a count bubble and an indicator, inflated from one layout.
 * setCount shows or hides the bubble. setSelected switches the title's weight and colour and shows
 * or hides the indicator.
 */
package com.jalnelix.android.wdb.order.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.order.R;

public class BadgeView extends FrameLayout {

    public TextView titleView, numberView;
    public TextView tabIndicatorView;
    /**
     * Grey used for the title when the tab is not selected; selectedColor below is the darker
     * shade used when it is.
     */
    private final int unselectedColor = 0xFF999999;
    private final int selectedColor = 0xFF333333;

    public BadgeView(Context context) {
        super(context);
        initViews();
    }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_order_badge_view, this);
        titleView = (TextView) findViewById(R.id.title_tv);
        numberView = (TextView) findViewById(R.id.number_tv);
        // The bubble starts hidden, so it appears only after setCount receives a non-zero value.
        numberView.setVisibility(GONE);
        tabIndicatorView = findViewById(R.id.tab_indicator);
    }

    /**
     * A null count, such as a status missing from the counts, hides the number like 0. Negative
     * values are shown as they are. Anything above 99 shows "99+", so 150 shows "99+" and 42
     * shows "42".
     */
    public void setCount(Integer count) {
        // The null test comes first, so that comparing with 0 never unboxes a null Integer.
        if (count == null || count == 0) {
            numberView.setVisibility(GONE);
        } else if (count > 99) {
            numberView.setVisibility(VISIBLE);
            numberView.setText("99+");
        } else {
            numberView.setVisibility(VISIBLE);
            numberView.setText("" + count);
        }
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    @Override
    public void setSelected(boolean selected) {
        titleView.getPaint().setFakeBoldText(selected);
        titleView.setTextColor(selected ? selectedColor : unselectedColor);
        // INVISIBLE rather than GONE keeps the indicator's space, so the tab's height does not
        // change between the two states.
        tabIndicatorView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }
}
