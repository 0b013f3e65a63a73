package com.jalnelix.android.lib.media.video.common.ugccommon;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

/**
 * One drag handle of the cutter's RangeSlider: a view of fixed width drawn with the given drawable,
 * holding the tick index it stands on.
 */
public class ThumbView extends View {
    private static final int HIT_PADDING_DP = 10;

    private final int thumbWidth;
    private final int hitPaddingPx;
    private int rangeIndex;
    private boolean pressed;

    public ThumbView(Context context, int thumbWidth, Drawable drawable) {
        super(context);
        this.thumbWidth = thumbWidth;
        setBackground(drawable);
        hitPaddingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, HIT_PADDING_DP,
                context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(MeasureSpec.makeMeasureSpec(thumbWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY));
    }

    /** Whether the point (in the parent's coordinates) falls on this thumb or close beside it. */
    public boolean hitTest(int x, int y) {
        Rect rect = new Rect();
        getHitRect(rect);
        rect.left -= hitPaddingPx;
        rect.right += hitPaddingPx;
        rect.top -= hitPaddingPx;
        rect.bottom += hitPaddingPx;
        return rect.contains(x, y);
    }

    /** The right edge of the thumb in the parent's coordinates. */
    public float getRightTouch() {
        return getX() + getMeasuredWidth();
    }

    public int getRangeIndex() {
        return rangeIndex;
    }

    public void setTickIndex(int index) {
        rangeIndex = index;
    }

    @Override
    public boolean isPressed() {
        return pressed;
    }

    @Override
    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }
}
