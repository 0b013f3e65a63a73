/*
 * Shows one order status line as a name plus a marker view. setStatus switches both between a
 * chosen and an unchosen look.
 */
package com.jalnelix.android.wdb.order.ui.orderdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.order.R;

/**
 * Package: com.jalnelix.android.wdb.order.ui.orderdetail
 * Description: 订单状态view
 */
public class OrderStatusViewNewStyle extends LinearLayout {

    private View chooseIcon;
    private TextView statusNameText;

    public OrderStatusViewNewStyle(Context context) {
        super(context);
        initViews();
    }

    public OrderStatusViewNewStyle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public OrderStatusViewNewStyle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_order_view_status, this);
        chooseIcon = findViewById(R.id.choose);
        statusNameText = findViewById(R.id.status_name);
    }

    /**
     * A chosen status gets the 0xFFF2263F text color and a visible marker. Any other status gets
     * 0xFFFFFFF333333's counterpart 0xFF333333 and a marker that is INVISIBLE rather than GONE, so
     * it keeps its space and the name does not shift between states.
     */
    public void setStatus(String status, boolean isChoose) {
        statusNameText.setText(status);
        int color = isChoose ? 0xFFF2263F : 0xFF333333;
        statusNameText.setTextColor(color);
        chooseIcon.setVisibility(isChoose ? VISIBLE : INVISIBLE);
    }
}
