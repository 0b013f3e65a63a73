// Stand-in for vlayout (com.alibaba.android.vlayout): a layout helper with padding, margin and a background behind its rows.
package com.alibaba.android.vlayout.layout;

import android.graphics.Rect;
import android.view.View;

import com.alibaba.android.vlayout.LayoutHelper;

public abstract class BaseLayoutHelper extends LayoutHelper {

    /** Dresses the view drawn behind the helper's rows (for example its background). */
    public interface LayoutViewBindListener {
        void onBind(View layoutView, BaseLayoutHelper baseLayoutHelper);
    }

    protected int mPaddingLeft;
    protected int mPaddingTop;
    protected int mPaddingRight;
    protected int mPaddingBottom;
    protected int mMarginLeft;
    protected int mMarginTop;
    protected int mMarginRight;
    protected int mMarginBottom;
    private int bgColor;
    private LayoutViewBindListener bindListener;

    public void setPadding(int left, int top, int right, int bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
    }

    public void setPaddingLeft(int padding) {
        mPaddingLeft = padding;
    }

    public void setPaddingTop(int padding) {
        mPaddingTop = padding;
    }

    public void setPaddingRight(int padding) {
        mPaddingRight = padding;
    }

    public void setPaddingBottom(int padding) {
        mPaddingBottom = padding;
    }

    public void setMargin(int left, int top, int right, int bottom) {
        mMarginLeft = left;
        mMarginTop = top;
        mMarginRight = right;
        mMarginBottom = bottom;
    }

    public void setMarginLeft(int margin) {
        mMarginLeft = margin;
    }

    public void setMarginTop(int margin) {
        mMarginTop = margin;
    }

    public void setMarginRight(int margin) {
        mMarginRight = margin;
    }

    public void setMarginBottom(int margin) {
        mMarginBottom = margin;
    }

    public void setBgColor(int color) {
        bgColor = color;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setLayoutViewBindListener(LayoutViewBindListener listener) {
        bindListener = listener;
    }

    public LayoutViewBindListener getLayoutViewBindListener() {
        return bindListener;
    }

    /** Whether a view is drawn behind the rows. */
    public boolean hasLayoutView() {
        return bgColor != 0 || bindListener != null;
    }

    /** The view drawn behind the rows: the background colour, then what the bind listener sets. */
    public void bindLayoutView(View layoutView) {
        if (bgColor != 0) {
            layoutView.setBackgroundColor(bgColor);
        }
        if (bindListener != null) {
            bindListener.onBind(layoutView, this);
        }
    }

    /** Padding and margin on the helper's edges; the subclass adds the gaps between rows. */
    @Override
    public void getItemOffsets(Rect outRect, View view, int position, int spanIndex, int spanCount) {
        int lanes = getLanes();
        int lane = lanes <= 1 ? 0 : spanIndex / Math.max(1, spanCount / lanes);
        if (lane == 0) {
            outRect.left += mMarginLeft + mPaddingLeft;
        }
        if (lane == lanes - 1) {
            outRect.right += mMarginRight + mPaddingRight;
        }
        if (position - getStartPosition() < lanes) {
            outRect.top += mMarginTop + mPaddingTop;
        }
        int fromEnd = getEndPosition() - position;
        int lastRowSize = getItemCount() % lanes == 0 ? lanes : getItemCount() % lanes;
        if (fromEnd < lastRowSize) {
            outRect.bottom += mMarginBottom + mPaddingBottom;
        }
    }
}
