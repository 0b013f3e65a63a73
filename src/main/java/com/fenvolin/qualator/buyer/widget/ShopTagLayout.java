/*
 * A horizontal LinearLayout that centres its children vertically; both XML constructors run
 * initLayout after super, so this overrides any orientation or gravity set in layout attributes.
 */
package com.fenvolin.qualator.buyer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

public class ShopTagLayout extends LinearLayout {

    public ShopTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public ShopTagLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    private void initLayout() {
        this.setOrientation(HORIZONTAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
    }

}
