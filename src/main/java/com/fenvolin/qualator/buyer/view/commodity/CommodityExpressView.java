/*
 * Shows a product's sell count and shipping info, with an optional description that opens on tap.
 * bind picks the mode. Without a description, only the single-free label may appear and the touch
 * area gets no listener. With a description, the free label shows, and a tap on the touch area is
 * passed to WDUT and then expands the description. Every layout pass resets state to COLLAPSE, so
 * a tap always finds COLLAPSE and runs expand, which reapplies the same expanded settings each
 * time.
 */
package com.fenvolin.qualator.buyer.view.commodity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.lib.ut.WDUT;

public class CommodityExpressView extends RelativeLayout implements View.OnClickListener {
    enum STATE {
        COLLAPSE, EXPAND, OFF
    }

    private STATE state = STATE.EXPAND;// 初始可展开
    private boolean showSingleFree = false;
    private boolean ignoreLayout = false;

    private TextView isFreeText;
    private TextView descriptionText;
    private TextView sellCountText;
    private TextView singleFreeText;
    private LinearLayout touchArea;

    public CommodityExpressView(Context context) {
        super(context);
        initView();
    }

    public CommodityExpressView(Context context, AttributeSet attr) {
        super(context, attr);
        initView();
    }

    /**
     * An empty sellCount leaves whatever text the count view already holds.
     */
    public void bind(CharSequence description, String sellCount, boolean isFree) {
        if (!TextUtils.isEmpty(sellCount)) {
            sellCountText.setText(sellCount);
        }
        // show single free or description
        if (TextUtils.isEmpty(description)) {
            showSingleFree = isFree;
            singleFreeText.setVisibility(showSingleFree ? View.VISIBLE : View.GONE);
            isFreeText.setVisibility(View.GONE);
            descriptionText.setVisibility(View.GONE);
            touchArea.setOnClickListener(null);
        } else {
            isFreeText.setVisibility(View.VISIBLE);
            descriptionText.setText(description);
            touchArea.setOnClickListener(this);
        }
    }

    private void initView() {
        inflate(getContext(), R.layout.wdb_commodity_detail_free, this);
        isFreeText = findViewById(R.id.wdb_commodity_isfree);
        descriptionText = findViewById(R.id.wdb_shop_info_description);
        sellCountText = findViewById(R.id.wdb_commodity_sell_count);
        touchArea = findViewById(R.id.express_touch_area);
        singleFreeText = findViewById(R.id.wdb_commodity_singlefree);
        touchArea.setOnClickListener(null);
    }

    public void expand() {
        // 只存在包邮说明时才扩展说明
        Drawable angle = getResources().getDrawable(R.drawable.commodity_detail_free_angle);
        angle.setBounds(0, 0, angle.getMinimumWidth(), angle.getMinimumHeight());
        isFreeText.setCompoundDrawables(null, null, null, angle);
        descriptionText.setVisibility(View.VISIBLE);
        descriptionText.setMaxLines(Integer.MAX_VALUE);
        isFreeText.setSelected(true);
        state = STATE.EXPAND;
    }

    private void toggle() {
        if (state == STATE.COLLAPSE) {
            expand();
        }
        ignoreLayout = true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        state = STATE.COLLAPSE;
        showSingleFree = false;
        if (ignoreLayout) {
            ignoreLayout = false;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.express_touch_area:
                // The event name is passed before the toggle, so it is sent on every tap,
                // including taps made after the description is already open.
                WDUT.commitClickEvent("item_baoyou_item");
                toggle();
                break;
        }

    }
}
