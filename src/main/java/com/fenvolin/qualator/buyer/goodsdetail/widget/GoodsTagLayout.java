/*
 * A LinearLayout set to horizontal by both constructors; this runs after super, so any orientation
 * given in XML is replaced.
 */
package com.fenvolin.qualator.buyer.goodsdetail.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class GoodsTagLayout extends LinearLayout {
	public GoodsTagLayout(Context context,AttributeSet attrs) {
		super(context, attrs);
		initLayout();
	}

	public GoodsTagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initLayout();
	}

	private void initLayout() {
		setOrientation(HORIZONTAL);
	}
}
