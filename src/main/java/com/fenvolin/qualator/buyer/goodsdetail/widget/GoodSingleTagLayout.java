/*
 * A horizontal LinearLayout whose children are centered vertically; initLayout runs after super,
 * so it replaces any orientation or gravity set in XML.
 */
package com.fenvolin.qualator.buyer.goodsdetail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

public class GoodSingleTagLayout extends LinearLayout {
	public GoodSingleTagLayout(Context context,AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public GoodSingleTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initLayout();
	}

	private void initLayout() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
	}
}
