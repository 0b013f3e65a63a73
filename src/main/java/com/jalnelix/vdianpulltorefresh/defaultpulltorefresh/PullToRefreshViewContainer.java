/*
 * Lays out its children stacked at one shared position, pinned to the top or the bottom edge, so
 * when the container is given less height than a child, only the pinned end of that child shows.
 * onMeasure sizes it to the widest child and, unless its height is exact, the tallest child, plus
 * padding; onLayout then places each visible child by the gravity read from the layout attribute
 * or set through setGravity.
 */
package com.jalnelix.vdianpulltorefresh.defaultpulltorefresh;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.vdianpulltorefresh.R;

/**
 * 实现下拉刷新View的容器类 能够设置其子View固定在容器边界的某一个方向上
 */
public class PullToRefreshViewContainer extends ViewGroup {

	public static final int GRAVITY_TOP = 0;

	public static final int GRAVITY_BOTTOM = 1;

	private int gravity = GRAVITY_TOP;

	public PullToRefreshViewContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The TypedArray must be recycled after reading; a missing attribute leaves GRAVITY_TOP.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.fenvolin_PTRContainer);
		gravity = a.getInt(R.styleable.fenvolin_PTRContainer_gravity,
				GRAVITY_TOP);
		a.recycle();
	}

	/**
	 * 设置容器中的子view是固定在容器顶部还是底部
	 * 
	 * @param gravity
	 *            {@link #GRAVITY_TOP} 固定在顶部<br>
	 *            {@link #GRAVITY_BOTTOM} 固定在底部
	 */
	public void setGravity(int gravity) {
		this.gravity = gravity;
		requestLayout();
	}

	/**
	 * 获取当前容器中子view的固定位置，见{@link #setGravity(int)}
	 */
	public int getGravity() {
		return gravity;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = 0;
		int maxHeight = 0;
		int count = getChildCount();

		for (int index = 0; index < count; index++) {
			View child = getChildAt(index);
			if (child.getVisibility() != GONE) {
				// A height spec of 0 is UNSPECIFIED, so a wrap_content or match_parent child is
				// measured at its own natural height, not limited by the container's height.
				measureChild(child, widthMeasureSpec, 0);
				maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
				maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
			}
		}

		final int paddingX = getPaddingLeft() + getPaddingRight();
		final int paddingY = getPaddingTop() + getPaddingBottom();
		maxWidth += paddingX;
		maxHeight += paddingY;

		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		if (heightMode != MeasureSpec.EXACTLY) {
			heightSize = maxHeight;
		}

		setMeasuredDimension(maxWidth, heightSize);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int count = getChildCount();
		final int childLeft = getPaddingLeft();
		int childTop = 0;
		for (int index = 0; index < count; index++) {
			final View child = getChildAt(index);
			if (child.getVisibility() != GONE) {
				if (gravity == GRAVITY_BOTTOM) {
					// Aligns the child's bottom with the inner bottom edge; e.g. container height
					// 40, no padding and a child 100 tall give childTop -60, leaving only the
					// child's bottom 40 pixels visible.
					childTop = b - t - getPaddingBottom()
							- child.getMeasuredHeight();
				} else {
					childTop = getPaddingTop();
				}
				child.layout(childLeft, childTop, childLeft
						+ child.getMeasuredWidth(), childTop
						+ child.getMeasuredHeight());
			}
		}
	}

}
