/*
 * Lets a LinearLayout's height be capped by a layout attribute. The cap is read in the attribute
 * constructor; the one-argument constructor leaves it 0, meaning no cap.
 */
package com.fenvolin.qualator.buyer.widget.filter;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvolin.qualator.buyer.R;

public class MaxHeightLinearLayout extends LinearLayout {
	private int maxHeight = 0;
	
	public MaxHeightLinearLayout(Context context) {
		super(context);
	}

	public MaxHeightLinearLayout(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightLinearLayout);
		maxHeight = array.getDimensionPixelSize(0, 0);
		array.recycle();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
		// With a cap of 300 pixels and a parent spec of AT_MOST 800, the spec becomes AT_MOST 300;
		// the mode is kept, only the size shrinks.
		if(maxHeight > 0 && heightSize > maxHeight){
			heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight,  
		            View.MeasureSpec.getMode(heightMeasureSpec));  
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
