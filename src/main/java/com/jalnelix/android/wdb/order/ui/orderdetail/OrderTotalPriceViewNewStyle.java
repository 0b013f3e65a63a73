/*
 * Shows a total-price row made of a left label, a right amount and an optional expand icon. The
 * icon is styled once at inflation and given a larger touch area. After that, callers set the
 * texts and margins, decide whether expanding is offered, and register a callback. A click on the
 * icon hides the icon and then runs that callback.
 */
package com.jalnelix.android.wdb.order.ui.orderdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.common.util.TouchUtil;
import com.jalnelix.android.wdb.order.R;

/**
 * Package: com.jalnelix.android.wdb.order.ui.orderdetail
 * Description: 总价格
 */
public class OrderTotalPriceViewNewStyle extends LinearLayout {

    private TextView leftText;
    private TextView rightText;
    private VIcon expandIcon;

    public OrderTotalPriceViewNewStyle(Context context) {
        super(context);
        initViews();
    }

    public OrderTotalPriceViewNewStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public OrderTotalPriceViewNewStyle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_order_view_total_price_new_style, this);
        leftText = findViewById(R.id.txt_left);
        rightText = findViewById(R.id.txt_right);
        expandIcon = findViewById(R.id.icon_expand);

        // The glyph string and the 0xFF999999 color are applied once here. Later calls only change
        // the icon's visibility and click handling.
        expandIcon.setIconData("&#xe733;");
        expandIcon.setColor(0xFF999999);
        // TouchUtil enlarges the icon's tappable area beyond its drawn size, using an argument of
        // 5.
        TouchUtil.expendTouchArea(expandIcon, 5);
    }



    public void setPriceTexts(String left, String right) {
        leftText.setText(left);
        rightText.setText(right);
    }

    /**
     * The four values go straight into the margins without conversion, so callers pass pixels.
     * Each call replaces the params, and the size resets to wrap-content.
     */
    public void setViewMargins(int left, int top, int right, int bottom) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(left, top, right, bottom);
        setLayoutParams(layoutParams);
    }

    public void setCanExpand(boolean canExpand) {
        expandIcon.setVisibility(canExpand ? VISIBLE : GONE);
    }

    /**
     * Expanding is one-shot: a click hides the icon first, so it cannot be tapped again until
     * setCanExpand(true). A null Runnable still hides the icon.
     */
    public void setOnExpandListener(final Runnable onExpand) {
        expandIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCanExpand(false);
                if (onExpand != null) {
                    onExpand.run();
                }
            }
        });
    }
}
