/*
 * Lays out children in a fixed number of equal-width columns, with optional spacing and a divider
 * drawable. onMeasure gives every visible child the same width, forces the first visible child's
 * height on the rest, and sizes itself from the row count. onLayout places children left to right
 * and wraps after each full row. dispatchDraw paints dividers into the spacing gaps before the
 * children draw. Measure and layout treat a non-positive column count as 1 and negative spacing as
 * 0.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.qualator.buyer.R;

public class GridLayout extends ViewGroup {

    private int columns = 1;
    private int verticalSpacing = 0;
    private int horizontalSpacing = 0;
    private Drawable divider;

    public GridLayout(Context context) {
        this(context, null);
    }

    public GridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        columns = 3;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.wdb_GridLayout);
        columns = a.getInteger(0, 1);
        verticalSpacing = (int) a.getDimension(2, 0);
        horizontalSpacing = (int) a.getDimension(1, 0);
        divider = a.getDrawable(3);
        a.recycle();
    }

    /**
     * These setters only store values; the values take effect at the next measure and layout.
     */
    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    public int getVerticalSpacing() {
        return verticalSpacing;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public int getColumns() {
        return columns;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        if(parentWidth > 0) {
            int contentWidth = parentWidth - getPaddingLeft() - getPaddingRight();
            int column = columns > 0 ? columns : 1;
            int hSpace = horizontalSpacing > 0 ? horizontalSpacing : 0;
            int vSpace = verticalSpacing > 0 ? verticalSpacing : 0;
            // For example, width 1000, no padding, 3 columns and spacing 20 give (1000 - 40) / 3 =
            // 320 px per child.
            float childWidth = (float) (contentWidth - (column - 1) * hSpace) / (float) column;

            int childHeight = 0;
            View child;

            int count = getChildCount();
            int childCount = 0;
            for(int i = 0; i < count; ++i) {
                child = getChildAt(i);
                if(child.getVisibility() != GONE) {
                    childCount++;
                    // The first visible child is measured with height spec 0 (UNSPECIFIED, size
                    // 0), and its measured height is then imposed EXACTLY on every later visible
                    // child.
                    child.measure(MeasureSpec.makeMeasureSpec((int) childWidth, MeasureSpec.EXACTLY),
                            childHeight > 0 ? MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY) : 0);
                    if(childHeight == 0) {
                        childHeight = child.getMeasuredHeight();
                    }
                }
            }

            // Ceiling division: 7 children in 3 columns give 6/3 + 1 = 3 rows. With no visible
            // children, -1/3 truncates to 0, giving 1 row of height 0, so only the padding
            // remains.
            int row = (childCount - 1) / column + 1;
            heightMeasureSpec = getPaddingTop() + getPaddingBottom();
            if(row > 0) {
                heightMeasureSpec += row * childHeight + (row - 1) * vSpace;
            }
        } else {
            heightMeasureSpec = MeasureSpec.getSize(heightMeasureSpec);
        }

        // When the width spec size is 0, the size of the incoming height spec is used.
        setMeasuredDimension(parentWidth, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if(count != 0) {
            int contentWidth = r - l - getPaddingLeft() - getPaddingRight();
            int column = columns > 0 ? columns : 1;
            int hSpace = horizontalSpacing > 0 ? horizontalSpacing : 0;
            int vSpace = verticalSpacing > 0 ? verticalSpacing : 0;
            float childWidth = (float) (contentWidth - (column - 1) * hSpace) / (float) column;

            int nextY = getPaddingTop();
            float nextX = getPaddingLeft();
            View child;
            int childHeight;
            int maxHeight = 0;
            // n counts the column within the current row over visible children only; each row
            // advances by its tallest child plus the vertical spacing.
            for(int i = 0, n = 0; i < count; ++i) {
                child = getChildAt(i);
                if(child.getVisibility() != GONE) {
                    childHeight = child.getMeasuredHeight();
                    child.layout((int) nextX, nextY, (int) (nextX + childWidth), nextY + childHeight);
                    if(maxHeight < childHeight) {
                        maxHeight = childHeight;
                    }

                    if(n >= column - 1) {
                        n = 0;
                        nextX = getPaddingLeft();
                        nextY += maxHeight + vSpace;
                        maxHeight = 0;
                    } else {
                        nextX += childWidth + hSpace;
                        n++;
                    }
                }
            }

        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if(divider != null) {
            int childCount = getChildCount();
            // Row count here uses raw child indices, GONE children included; 7 children in 3
            // columns give 2, then 3 after the remainder check.
            int row = childCount / columns;
            if (row * columns < childCount) {
                row++;
            }
            // One horizontal strip per row except the last, under the row's first child, spanning
            // the full width at a height of verticalSpacing.
            for(int i = 0; i < row - 1; i++) {
                View child = getChildAt(i * columns);
                divider.setBounds(0, child.getBottom(), getWidth(), child.getBottom() + verticalSpacing);
                divider.draw(canvas);
            }
            // Vertical strips sit to the right of each first-row child except the last column and
            // span the full height.
            for(int i = 0; i < Math.min(childCount, columns) - 1; i++){
                View child = getChildAt(i);
                divider.setBounds(child.getRight(), 0, child.getRight() + horizontalSpacing, getHeight());
                divider.draw(canvas);
            }
        }

        // Children draw after the dividers, so they cover any overlap.
        super.dispatchDraw(canvas);
    }
}
