/*
 * Draws one or two small filled triangles that show a sort order: an up arrow, a down arrow, or
 * both stacked with the current order's arrow in the selected colour. The sorting way chooses
 * which arrows appear, and the sorting value chooses which one is highlighted. setSorting and
 * toggleSorting redraw the view and report changes to a listener. A single size attribute sets the
 * arrow height and width, with a gap of half that size.
 */
package com.fenvolin.lib.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolin.lib.design.R;
import com.fenvolin.lib.design.utils.DensityUtils;

public class SortingIndicatorView extends View {

    public static final int SORT_ASCENDING = 1;
    public static final int SORT_DESCENDING = 2;
    public static final int SORT_BOTH = 3;

    private Paint paint;

    private int selectedColor;
    /**
     * This default is replaced in the constructor through setColors.
     */
    private int unselectedColor = Color.parseColor("#F6988A");

    private float indicatorSize;
    private float arrowWidth;
    private float arrowGap;

    private int sorting;
    private int sortingWay;

    private OnSortChangedListener sortChangedListener;

    public SortingIndicatorView(Context context) {
        this(context, null);
    }

    public SortingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SortingIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SortingIndicatorView, defStyle, 0);

        int selectedColor = a.getColor(R.styleable.SortingIndicatorView_ld_colorSelected, Color.parseColor("#D42309"));
        int unselectedColor = a.getColor(R.styleable.SortingIndicatorView_ld_colorUnselected, Color.parseColor("#F6988A"));
        float indicatorSize = a.getDimension(R.styleable.SortingIndicatorView_ld_indicatorSize, DensityUtils.dip2px(getContext(), 5));

        int sort = a.getInt(R.styleable.SortingIndicatorView_ld_sorting, SORT_ASCENDING);
        int sortWay = a.getInt(R.styleable.SortingIndicatorView_ld_sortingWay, SORT_BOTH);

        a.recycle();

        // These run before any listener can be set, so construction never reports a sort change.
        setSorting(sort);
        setSortingWay(sortWay);

        this.indicatorSize = indicatorSize;
        // Example: a size of 10px gives arrows 10px wide and a 5px gap, so the stacked pair is
        // 25px tall.
        this.arrowWidth = indicatorSize;
        this.arrowGap = indicatorSize / 2f;

        setColors(selectedColor, unselectedColor);

        paint = new Paint();
        paint.setAntiAlias(false);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setColors(int selectedColor, int unselectedColor){
        this.selectedColor = selectedColor;
        this.unselectedColor = unselectedColor;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (sortingWay) {
            // A lone arrow is always drawn in the selected colour, whatever the sorting value.
            case SORT_ASCENDING:
                drawUpArrow(canvas, true);
                break;
            case SORT_DESCENDING:
            // Any sorting way other than SORT_ASCENDING or SORT_BOTH draws the down arrow.
            default:
                drawDownArrow(canvas, true);
                break;
            case SORT_BOTH:
                drawUpArrow(canvas, sorting==SORT_ASCENDING);

                canvas.save();
                // Moves the down arrow below the up arrow and the gap; with size 10 it starts at y
                // 15.
                canvas.translate(0, indicatorSize + arrowGap);
                drawDownArrow(canvas, sorting==SORT_DESCENDING);
                canvas.restore();
                break;
        }
    }

    private void drawUpArrow(Canvas canvas, boolean selected){
        paint.setColor(selected ? selectedColor : unselectedColor);
        Path path = new Path();
        // The apex is at the top centre and the base lies along y = indicatorSize; with size 10
        // the points are (5,0), (0,10) and (10,10).
        path.moveTo(arrowWidth/2f, 0);
        path.lineTo(0, indicatorSize);
        path.lineTo(arrowWidth, indicatorSize);
        path.close();
        canvas.drawPath(path, paint);
    }

    private void drawDownArrow(Canvas canvas, boolean selected){
        paint.setColor(selected ? selectedColor : unselectedColor);
        Path path = new Path();
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(arrowWidth, 0);
        path.lineTo(arrowWidth/2f, indicatorSize);
        path.close();
        canvas.drawPath(path, paint);
    }

    public void setSorting(int sorting) {
        int oldSort = this.sorting;
        this.sorting = sorting;
        // The listener is called on every call, even when the value is unchanged, with the new
        // value first and then the old one.
        if(sortChangedListener != null){
            sortChangedListener.onSortChanged(this, sorting, oldSort);
        }
        postInvalidate();
    }

    public void toggleSorting(){
       // Any value other than SORT_ASCENDING toggles to SORT_ASCENDING.
       setSorting(getSorting()==SORT_ASCENDING ? SORT_DESCENDING : SORT_ASCENDING);
    }

    public int getSorting() {
        return sorting;
    }

    public void setSortingWay(int sortingWay) {
        this.sortingWay = sortingWay;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored and no padding is added, so the size depends only on the
        // arrow metrics.
        if(sortingWay != SORT_BOTH) {
            setMeasuredDimension((int) arrowWidth, (int) indicatorSize);
        }else{
            setMeasuredDimension((int) arrowWidth, (int) (indicatorSize * 2f + arrowGap));
        }
    }

    public void setOnSortChangedListener(OnSortChangedListener sortChangedListener) {
        this.sortChangedListener = sortChangedListener;
    }

    public interface OnSortChangedListener{
        void onSortChanged(SortingIndicatorView view, int newSort, int oldSort);
    }
}
