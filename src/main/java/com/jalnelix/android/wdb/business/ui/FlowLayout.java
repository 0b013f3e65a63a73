/*
 * A ViewGroup that places children left to right and wraps them onto new rows, with configurable
 * horizontal and vertical gaps and a cap on the number of rows. onMeasure walks the visible
 * children to count rows and compute the height, and records where the row cap cut off the
 * children. onLayout then repeats the same wrapping to position them. In single-line mode, layout
 * stops at that cutoff child and notifies the SingleLineFillListener. The values recorded during
 * measure are read by onLayout and by the getters, so they reflect the most recent measure pass.
 */
package com.jalnelix.android.wdb.business.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.qualator.buyer.R;

public class FlowLayout extends ViewGroup {
    public int mVerSpace = 0;
    public int mHorSpace = 0;
    /**
     * Measured height of the first child, recorded in each width-constrained measure pass.
     */
    private int mChildHeight = 0;

    /**
     * Row cap; the default is effectively unlimited, and it becomes 1 when singleLine is true or
     * setSingleLine(true) is called.
     */
    private int maxLineNumber = Integer.MAX_VALUE;
    /**
     * Number of row breaks found in the last measure, counting the break that reached the cap.
     */
    private int linePosition;
    /**
     * Index of the first child that did not fit within the row cap, or 0 when every child fit.
     */
    private int childNum;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);
        this.mVerSpace = ta.getDimensionPixelSize(R.styleable.FlowLayout_verticalSpace, 0);
        this.mHorSpace = ta.getDimensionPixelSize(R.styleable.FlowLayout_horizontalSpace, 0);
        boolean singleLine = ta.getBoolean(R.styleable.FlowLayout_singleLine, false);
        if (singleLine){
            maxLineNumber = 1;
        }
        ta.recycle();
    }      
    /**
     * Takes effect on the next measure and layout pass.
     */
    public void setHorSpace(int horizontalSpacing){

      mHorSpace = horizontalSpacing;
      }

    
 public void setMaxLineNum(int maxLineNum){

         // Values of zero or less become 1, so there is always at least one row.
         maxLineNumber = maxLineNum<=0?1:maxLineNum;
     }    
/**
 * Called from onLayout, in single-line mode only, when some children were left out.
 */
private SingleLineFillListener singleLineFillListener;
    public void setSingleLineFillListener(SingleLineFillListener singleLineFillListener) {
        this.singleLineFillListener = singleLineFillListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reset on each pass, so a measure in which everything fits clears the cutoff from the
        // previous one.
        childNum = 0;
        final int HEIGHT_SPEC = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Children are measured with an unspecified width spec, so each takes its natural width,
        // and they receive the parent's height spec.
        this.measureChildren(HEIGHT_SPEC, heightMeasureSpec);

        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        // With UNSPECIFIED width there is no limit to wrap against, so the default View
        // measurement is used instead.
        if (modeWidth != MeasureSpec.UNSPECIFIED) {
            int childCount = this.getChildCount();

            int contentWidth = sizeWidth - this.getPaddingLeft() - this.getPaddingRight();
            int xPos = this.getPaddingLeft();
            linePosition = 0;
            int yPos = 0;
            int lineHeight = 0;

            for (int i = 0; i < childCount; i++) {
                View child = this.getChildAt(i);
                
                if (child.getVisibility() == GONE){
                      continue; 
                     }

                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();

                // A child that would cross the right content edge starts a new row. Example:
                // content width 100, gap 10, three children 40 wide and 20 high, vertical gap 5: x
                // goes 0, then 50, then 100 + 40 > 100 wraps, so yPos becomes 25 and the height is
                // 45 plus padding.
                if (xPos + childWidth > contentWidth + this.getPaddingLeft()) {
                    linePosition++;
                    // Reaching the cap records this child as the cutoff and stops, so the height
                    // counts only the rows before it.
                    if (linePosition >= maxLineNumber){
                        childNum = i;
                        break;
                    }
                    xPos = this.getPaddingLeft();
                    yPos += lineHeight + mVerSpace;
                    lineHeight = 0;
                }
                // The gap is added after every child, including the last one in a row.
                xPos += childWidth + mHorSpace;
                lineHeight = Math.max(lineHeight, childHeight);
            }
            // Taken from child 0 even if that child is GONE; it is 0 when there are no children.
            mChildHeight = getChildAt(0)==null?0:getChildAt(0).getMeasuredHeight();
            // yPos starts at 0 here, so both top and bottom padding are added once at the end.
            int totalHeight = yPos + lineHeight + this.getPaddingTop() + this.getPaddingBottom();
            // The width is always the full spec size, whether the spec is EXACTLY or AT_MOST.
            this.setMeasuredDimension(contentWidth + this.getPaddingLeft() + this.getPaddingRight(), totalHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Repeats the measure pass's wrapping test against the actual width, starting at the top
     * padding, so rows fall where measure counted them.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = this.getChildCount();
        // Uses the bounds given by the parent rather than the measured width.
        int contentWidth = r - l - this.getPaddingLeft() - this.getPaddingRight();
        int xPos = this.getPaddingLeft();
        int yPos = this.getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < childCount; i++) {
            // Only single-line mode stops layout at the first overflowing child. Each measure resets
            // childNum and sets it when a line overflows.
            if (i == childNum && childNum != 0 && maxLineNumber == 1){
                if (singleLineFillListener != null){
                    singleLineFillListener.onSingleLineFill();
                }
                break;
            }
            View child = this.getChildAt(i);
            
            if (child.getVisibility() == GONE){
               continue; 
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // Same wrapping rule as in onMeasure; GONE children were skipped above and take no
            // space.
            if (xPos + childWidth > contentWidth + this.getPaddingLeft()) {
                xPos = this.getPaddingLeft();
                yPos += lineHeight + mVerSpace;
                lineHeight = 0;
            }

            // Children keep their measured size; rows are top-aligned, and a row's height is that
            // of its tallest child.
            child.layout(xPos, yPos, xPos + childWidth, yPos + childHeight);
            lineHeight = Math.max(lineHeight, childHeight);
            xPos += childWidth + mHorSpace;
        }
    }

    /**
     * Notified during layout when single-line mode had to leave out some children.
     */
    public interface SingleLineFillListener{
        void onSingleLineFill();
    }

    /**
     * One row step, assuming rows share the first child's height: a 20px child with a 5px vertical
     * gap gives 25.
     */
    public int getChildHeight(){
        return mChildHeight + mVerSpace;
    }

    /**
     * Passing false leaves the current row cap unchanged instead of removing the limit.
     */
    public void setSingleLine(boolean singleLine) {
        this.maxLineNumber = singleLine ? 1 : this.maxLineNumber;
    }

    public int getLinePosition(){
        return linePosition;
    }

    public int getMaxLineNumber(){
        return maxLineNumber;
    }
}
