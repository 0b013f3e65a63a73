/*
 * Extends WdImageView so that an instance whose layout gives no placeholder image gets a flat
 * opaque color placeholder; the shorter constructors pass null attributes and a zero style into
 * the three-argument one.
 */
package com.jalnelix.android.wdb.business.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;

import com.fenvolin.qualator.buyer.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class WDImageView extends WdImageView {

	public WDImageView(Context context) {
		this(context, null);
	}

	public WDImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WDImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// 有placeholder就不要设置默认图片
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.GenericDraweeHierarchy);
		// getResourceId returns the 0 default when the attribute is absent, so only then is the
		// fallback set.
		if (a.getResourceId(R.styleable.GenericDraweeHierarchy_placeholderImage, 0) <= 0) {
			setPlaceHolderImg(new ColorDrawable(0xFFEEEEEE));
		}
		a.recycle();
	}
}
