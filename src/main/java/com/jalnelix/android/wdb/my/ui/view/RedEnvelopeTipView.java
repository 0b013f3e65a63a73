package com.jalnelix.android.wdb.my.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * The red envelope tip of the My page header. It shows while the red envelope card holds coupons
 * and is hidden once the user went to the card; onPageResume shows it again in the state it had.
 */
public class RedEnvelopeTipView extends TextView {
    private boolean showing;

    public RedEnvelopeTipView(Context context) {
        this(context, null);
    }

    public RedEnvelopeTipView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedEnvelopeTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVisibility(View.GONE);
    }

    public void show() {
        showing = true;
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        showing = false;
        setVisibility(View.GONE);
    }

    public void onPageResume() {
        setVisibility(showing ? View.VISIBLE : View.GONE);
    }
}
