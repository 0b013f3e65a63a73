/*
 * Draws a row of dots, one per item in the adapter of an attached PageRecyclerView, and marks the
 * current page. Attributes give radius, spacing, colours and a fill or stroke style for active and
 * inactive dots, and setupPaints turns these into three paints and shrinks a radius when a stroke
 * is used. As a PageScrollListener it takes each new page from onPageScrolled and redraws.
 * onMeasure fits the row of dots unless an exact size is given.
 */
package com.jalnelix.android.wdb.buyertip.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.qualator.buyer.R;

public class CirclePageIndicator extends View implements PageRecyclerView.PageScrollListener{

    private PageRecyclerView pageRecyclerView;

    /**
     * Radius used for dot centres and measuring; the drawn radii may be smaller to make room for a
     * stroke.
     */
    private float baseRadius = 4;
    private float inactiveRadius = 4;
    private float activeRadius = 4;
    /**
     * Ends up as the centre-to-centre distance: the gap plus one diameter, e.g. 4 + 2 * 4 = 12.
     */
    private float spacing = 4;
    private float activeWidth = 4;

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private static final int STYLE_STROKE = 0;
    private static final int STYLE_FILL = 1;

    private float currentPosition = 0;

    public CirclePageIndicator(Context context) {
        super(context);
        // Default look: white filled active dot, white outlined inactive dots, 12px between
        // centres.
        spacing += activeRadius * 2;
        setupPaints(Color.WHITE, Color.WHITE, STYLE_FILL, STYLE_STROKE);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.wdb_CircleViewPagerIndicator);
        int activeType = styledAttributes.getInt(R.styleable.wdb_CircleViewPagerIndicator_activeType, STYLE_FILL);
        int activeColor = styledAttributes.getColor(R.styleable.wdb_CircleViewPagerIndicator_activeColor, Color.WHITE);
        int inactiveType = styledAttributes.getInt(R.styleable.wdb_CircleViewPagerIndicator_inactiveType, STYLE_STROKE);
        int inactiveColor = styledAttributes.getColor(R.styleable.wdb_CircleViewPagerIndicator_inactiveColor, 0x44FFFFFF);

        float radius = styledAttributes.getDimension(R.styleable.wdb_CircleViewPagerIndicator_radius, 4);
        baseRadius = radius;
        inactiveRadius = activeRadius = radius;
        activeWidth = styledAttributes.getDimension(R.styleable.wdb_CircleViewPagerIndicator_activeWidth, 4);
        spacing = styledAttributes.getDimension(R.styleable.wdb_CircleViewPagerIndicator_spacing, 4);
        // Adding the diameter to the gap attribute makes spacing a centre-to-centre step.
        spacing += activeRadius * 2;

        setupPaints(activeColor, inactiveColor, activeType, inactiveType);
        styledAttributes.recycle();
    }

    private void setupPaints(int activeColor, int inactiveColor, int activeType, int inactiveType) {
        // Any inactive type other than 1 draws outlines.
        if (inactiveType != STYLE_FILL) {
            strokePaint.setStyle(Paint.Style.STROKE);
            float strokeWidth = strokePaint.getStrokeWidth();
            if (strokeWidth == 0) {
                // A new Paint has width 0, so inactive outlines always get 8 / density px, e.g.
                // 4px at density 2.
                strokeWidth = 8 / getResources().getDisplayMetrics().density;
                strokePaint.setStrokeWidth(strokeWidth);
            }
            // Half the stroke lies outside the path, so the radius shrinks by it to keep the
            // ring's outer edge at the base radius.
            inactiveRadius -= strokeWidth / 2;
        } else {
            strokePaint.setStyle(Paint.Style.FILL);
        }
        strokePaint.setColor(inactiveColor);

        // Any active type other than 0 is filled.
        if (activeType != STYLE_STROKE) {
            fillPaint.setStyle(Paint.Style.FILL);
            backgroundPaint.setColor(Color.TRANSPARENT);
        } else {
            fillPaint.setStyle(Paint.Style.STROKE);

            fillPaint.setStrokeWidth(activeWidth);

            float strokeWidth = fillPaint.getStrokeWidth();
            if (strokeWidth == 0) {
                strokeWidth = 8 / getResources().getDisplayMetrics().density;
                fillPaint.setStrokeWidth(strokeWidth);
            }
            // Uses activeWidth, or 8 / density when that is 0, so the active ring fits inside the
            // base radius.
            activeRadius -= strokeWidth / 2;

            // In fill mode backgroundPaint is transparent; only a stroked ring gets a white disc.
            backgroundPaint.setColor(Color.WHITE);
            backgroundPaint.setStyle(Paint.Style.FILL);
        }
        fillPaint.setColor(activeColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RecyclerView.Adapter adapter = null;
        int count = 0;
        if (pageRecyclerView != null && (adapter = pageRecyclerView.getAdapter()) != null) {
            count = adapter.getItemCount();
        }
        // With no pager, no adapter or a single item nothing is drawn.
        if (count <= 1) {
            return;
        }

        int longOffset = getPaddingLeft();

        for (int iLoop = 0; iLoop < count; iLoop++) {
            float dX;
            // Skips the current page so its slot is drawn only once, below, with the active
            // paints.
            if (iLoop != currentPosition) {
                dX = longOffset + baseRadius + iLoop * spacing + 0;
                canvas.drawCircle(dX, getPaddingTop() + baseRadius, inactiveRadius, strokePaint);
            }
        }

        // Paddings 10, radius 4, spacing 12 and page 2 put the active centre at 10 + 24 + 4 = 38.
        float dX = longOffset + currentPosition * spacing + 0;
        canvas.drawCircle(dX + baseRadius, getPaddingTop() + baseRadius, activeRadius, backgroundPaint);
        canvas.drawCircle(longOffset + baseRadius + (currentPosition * spacing) + 0, getPaddingTop() + baseRadius, activeRadius, fillPaint);
    }

    @Override
    public void onPageScrolled(int position) {
        // The int page is stored as a float, so the equality test in onDraw still matches whole
        // pages.
        currentPosition = position;
        invalidate();
    }

    /**
     * Only redraws; the measured width is recomputed on the next layout pass.
     */
    public void setPageRecyclerView(PageRecyclerView pageRecyclerView) {
        this.pageRecyclerView = pageRecyclerView;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // Without a pager the width fits three dots; with a pager whose adapter is null it
            // fits none.
            int count = 3;
            if (pageRecyclerView != null) {
                RecyclerView.Adapter adapter = pageRecyclerView.getAdapter();
                count = 0;
                if (adapter != null) {
                    count = adapter.getItemCount();
                }
            }
            // Zero padding, radius 4, spacing 12 and 5 items give 8 + 60 = 68px.
            result = (int) (getPaddingLeft() + getPaddingRight() + (baseRadius * 2) + (count * spacing));
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // Radius 4 and zero padding give 9px: one diameter plus one pixel.
            result = (int) (2 * baseRadius + getPaddingTop() + getPaddingBottom() + 1);
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Recolours the active dot, whether it is filled or stroked.
     */
    public void setFillColor(int fillColor) {
        this.fillPaint.setColor(fillColor);
        invalidate();
    }

    /**
     * Recolours the inactive dots.
     */
    public void setStrokeColor(int strokeColor) {
        this.strokePaint.setColor(strokeColor);
        invalidate();
    }

}
