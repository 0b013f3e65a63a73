/*
 * Converts between dp and px using the display density of the given context; a null context gives
 * -1.
 */
package com.fenvolin.lib.im.util.others;

import android.content.Context;

public class DensityUtils2 {

	private DensityUtils2() {
		throw new AssertionError();
	}

	/**
	 * dp转px
	 * 
	 * @param context
	 * @param dpVal
	 * @return float
	 */
	public static float dpToPx(Context context, float dpVal) {
		if (context == null) {
			return -1;
		}
		return dpVal * context.getResources().getDisplayMetrics().density;
	}
	
	public static float pxToDp(Context context, float pxVal) {
		if (context == null) {
			return -1;
		}
		return pxVal / context.getResources().getDisplayMetrics().density;
	}
	
	/**
	 * dp转px 四舍五入
	 * 
	 * @param context
	 * @param dpVal
	 * @return float
	 */
	public static float dpToPxRounded(Context context, float dpVal) {
		// Adds 0.5 and then truncates toward zero. With density 2.0, 3.3dp becomes 6.6 + 0.5 =
		// 7.1, so 7; a null context gives -1 + 0.5, which truncates to 0.
		return (int) (dpToPx(context, dpVal) + 0.5f);
	}
	
	public static float pxToDpRounded(Context context, float pxVal) {
		return (int) (pxToDp(context, pxVal) + 0.5f);
	}
}
