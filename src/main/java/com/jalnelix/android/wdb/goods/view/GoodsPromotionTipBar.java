package com.jalnelix.android.wdb.goods.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Bar above the bottom buttons telling the promotion of the item (or of the chosen sku). It shows
 * only while there is a promotion and the promotion row of the page is off screen
 * (setTipEnabled(true)); the tip text is the promotion's own, else the promotion itself.
 */
public class GoodsPromotionTipBar extends TextView {
    private String promotion;
    private boolean tipEnabled = true;

    public GoodsPromotionTipBar(Context context) {
        this(context, null);
    }

    public GoodsPromotionTipBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setTextColor(Color.parseColor("#FFE02E24"));
        setBackgroundColor(Color.parseColor("#FFFFF0EF"));
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setVisibility(GONE);
    }

    public void setPromotionTip(String tip, String promotion) {
        this.promotion = promotion;
        setText(TextUtils.isEmpty(tip) ? promotion : tip);
        refresh();
    }

    public void setTipEnabled(boolean enabled) {
        tipEnabled = enabled;
        refresh();
    }

    private void refresh() {
        setVisibility(tipEnabled && !TextUtils.isEmpty(promotion) ? VISIBLE : GONE);
    }
}
