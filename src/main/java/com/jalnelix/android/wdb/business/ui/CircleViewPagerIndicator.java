/*
 * Draws one dot per ViewPager page in a horizontal row and overlays a highlighted dot that slides
 * between positions as the pager scrolls. The constructors read radius, spacing and style
 * attributes and then call initColors, which configures the three paints and shrinks the draw
 * radii for stroked dots. onMeasure sizes the view from the page count. The page-listener
 * callbacks store the selected page and the scroll offset, and onDraw reads them to place the
 * dots. Nothing is drawn until setViewPager supplies a pager whose adapter has at least two pages.
 */
package com.jalnelix.android.wdb.business.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.fenvolin.qualator.buyer.R;
import com.jalnelix.android.wdb.business.ui.adwidget.ViewPagerIndicator;

/**
 * ViewPager Indicator with Point dot
 */

public class CircleViewPagerIndicator extends View implements ViewPagerIndicator {

    /**
     * Read only for its adapter's page count, in onDraw and measureWidth.
     */
    private ViewPager mViewPager;
    /**
     * Layout radius in pixels, used to place dot centers and to size the view; it is never reduced
     * by stroke width.
     */
    private float mRadius = 4;
    /**
     * Draw radii handed to drawCircle; initColors reduces one of them by half its stroke width
     * when that dot is stroked.
     */
    private float mRadiusInactive = 4, mRadiusActive = 4;
    /**
     * After construction this holds the center-to-center distance between dots: the configured gap
     * plus one active diameter.
     */
    private float spacing = 4;
    /**
     * Stroke width for the selected ring; it is used only when the active style is stroke.
     */
    private float activeWidth = 4;
    private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fills the inside of the selected ring in stroke mode; in fill mode it is transparent, so
     * drawing with it shows nothing.
     */
    private final Paint mPaintActiveInside = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fractional page position of the selected dot (page index plus scroll fraction), in units of
     * spacing.
     */
    private float mPageOffset;

    /**
     * Index of the selected page; onDraw skips the inactive dot at this index so the moving dot
     * does not overlap it.
     */
    private float currentPosition = 0;

    /**
     * Style codes from the activeType and inactiveType attributes; any value other than these two
     * is treated as the branch its test falls into in initColors.
     */
    private final static int STYLE_FILL = 1;
    private final static int STYLE_STROKE = 0;

    public CircleViewPagerIndicator(Context context) {
        super(context);
        // Turns the gap into a center-to-center step, so the default 4 becomes 4 + 2 * 4 = 12.
        spacing = spacing + mRadiusActive * 2;
        initColors(0xFFFFFFFF, 0xFFFFFFFF, STYLE_FILL, STYLE_STROKE, 0xFFFFFFFF);
    }

    public CircleViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The TypedArray must be recycled after the last read, which happens at the end of this
        // constructor.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.wdb_CircleViewPagerIndicator);
        int pageFillStyle = a.getInt(R.styleable.wdb_CircleViewPagerIndicator_activeType, STYLE_FILL);

        int currentPageColor = a.getColor(R.styleable.wdb_CircleViewPagerIndicator_activeColor, 0xFFFFFFFF);

        int currentPageCenterColor = a.getColor(R.styleable.wdb_CircleViewPagerIndicator_activeInsideColor, 0xFFFFFFFF);

        int inactiveType = a.getInt(R.styleable.wdb_CircleViewPagerIndicator_inactiveType, STYLE_STROKE);

        int pageStrokeColor = a.getColor(R.styleable.wdb_CircleViewPagerIndicator_inactiveColor, 0x44FFFFFF);

        float defaultRadius = 4;
        // getDimension returns pixels, so the radius attribute can be given in dp or sp.
        mRadius = a.getDimension(R.styleable.wdb_CircleViewPagerIndicator_radius, defaultRadius);
        // Both draw radii start at the layout radius and are later reduced only for stroked dots.
        mRadiusActive = mRadius;
        mRadiusInactive = mRadius;

        activeWidth = a.getDimension(R.styleable.wdb_CircleViewPagerIndicator_activeWidth, 4.0f);
        // The current field value, 4, is the default gap when the attribute is absent.
        spacing = a.getDimension(R.styleable.wdb_CircleViewPagerIndicator_spacing, spacing);
        // Example: a radius of 10px and a spacing attribute of 6px give a step of 26px, so dot i
        // is centered at paddingLeft + 26i + 10.
        spacing = spacing + mRadiusActive * 2;

        initColors(currentPageColor, pageStrokeColor, pageFillStyle, inactiveType, currentPageCenterColor);

        a.recycle();
    }

    /**
     * Must run after the radii and activeWidth are set, because it reduces the draw radii and
     * copies activeWidth into the active paint.
     */
    private void initColors(int currentPageColor, int pageStrokeColor, int afterSelectType,
                            int beforeSelectType, int currentPageCenterColor) {
        if (beforeSelectType != STYLE_FILL) {
            mPaintInactive.setStyle(Paint.Style.STROKE);
            // A fresh Paint has stroke width 0 (a hairline), so the fallback below is taken the
            // first time.
            float strokeWidth = mPaintInactive.getStrokeWidth();
            if (strokeWidth == 0) {
                // Fallback stroke of 8 divided by the screen density; at density 2 this is 4px.
                strokeWidth = 8 / getResources().getDisplayMetrics().density;
                mPaintInactive.setStrokeWidth(strokeWidth);
            }
            // Keeps the stroke's outer edge on mRadius: with a radius of 10 and a 4px stroke the
            // circle is drawn at radius 8.
            mRadiusInactive -= strokeWidth / 2;
        } else {
            mPaintInactive.setStyle(Paint.Style.FILL);
        }
        mPaintInactive.setColor(pageStrokeColor);

        // Any value other than STYLE_STROKE selects a solid selected dot with no visible inner
        // fill.
        if (afterSelectType != STYLE_STROKE) {
            // set selected point style
            mPaintActive.setStyle(Paint.Style.FILL);
            mPaintActiveInside.setColor(Color.TRANSPARENT);
        } else {
            mPaintActive.setStyle(Paint.Style.STROKE);
            // An activeWidth of 0 leaves a hairline width, which the check below replaces with 8 /
            // density.
            mPaintActive.setStrokeWidth(activeWidth);
            float strokeWidth = mPaintActive.getStrokeWidth();
            if (strokeWidth == 0) {
                strokeWidth = 8 / getResources().getDisplayMetrics().density;
                mPaintActive.setStrokeWidth(strokeWidth);
            }
            // Same edge rule as for inactive dots, using the active stroke width.
            mRadiusActive -= strokeWidth / 2;

            // set the fill inside the selected ring
            mPaintActiveInside.setColor(currentPageCenterColor);
            mPaintActiveInside.setStyle(Paint.Style.FILL);
        }
        // In fill mode this color is the dot itself; in stroke mode it is only the ring, and the
        // inside color comes from mPaintActiveInside.
        mPaintActive.setColor(currentPageColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = 0;

        // Without a pager or an adapter the count stays 0 and the next check returns before
        // anything is drawn.
        if (mViewPager != null && mViewPager.getAdapter() != null) {
            count = mViewPager.getAdapter().getCount();
        }

        if (count <= 1) {
            return;
        }
        int paddingLeft = getPaddingLeft();

        for (int dotNumber = 0; dotNumber < count; dotNumber++) {
            // Float-to-int comparison: only a whole-number currentPosition matches a dot index.
            if (dotNumber != currentPosition) {
                float dX = paddingLeft + 0;
                float dY = getPaddingTop();
                float x = dX + (dotNumber * spacing) + mRadius;
                float y = dY + mRadius;
                canvas.drawCircle(x, y, mRadiusInactive, mPaintInactive);
            }
        }

        // Draw the selected indicator
        float offset = mPageOffset * spacing;

        float dX = paddingLeft + 0;
        float dY = getPaddingTop();
        // The selected dot moves continuously: at position 1 with a scroll offset of 0.5 and a
        // step of 12, its center is 1.5 * 12 = 18px right of the first dot's center. The inner
        // fill is drawn before the ring so the ring stays on top.
        float x = dX + offset + mRadius;
        float y = dY + mRadius;
        // 绘制选中中间点
        canvas.drawCircle(x, y, mRadiusActive, mPaintActiveInside);
        // 绘制选中圈
        canvas.drawCircle(x, y, mRadiusActive, mPaintActive);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * ViewPager scroll callback; it combines the page and fraction into one position and redraws
     * at every scroll step.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mPageOffset = position + positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // Only changes which inactive dot is hidden; the moving dot's position comes from
        // onPageScrolled.
        currentPosition = position;
        invalidate();
    }

    /**
     * Stores the pager and redraws; page changes reach this view only through the three listener
     * callbacks.
     */
    @Override
    public void setViewPager(ViewPager view) {
        this.mViewPager = view;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * Determines the width of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec) {
        // Example for the non-exact case: with a radius of 4, a step of 12 and 5 pages, the width
        // is padding + 8 + 60 = 68px plus padding.
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            //We were told how big to be
            result = specSize;
        } else {
            //Calculate the width according the views count
            int count = 3;

            // Without a pager three dots are assumed; a pager without an adapter counts as zero
            // pages.
            if (mViewPager != null) {
                count = mViewPager.getAdapter() != null ? mViewPager.getAdapter().getCount() : 0;
            }
            result = (int) (getPaddingLeft() + getPaddingRight() + mRadius * 2 + count * spacing);
            //Respect AT_MOST value if that was what is called for by measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Determines the height of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec) {
        // The non-exact height is one dot diameter plus vertical padding plus 1px, so a radius of
        // 4 with no padding gives 9px.
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            //We were told how big to be
            result = specSize;
        } else {
            //Measure the height
            result = (int) (2 * mRadius + getPaddingTop() + getPaddingBottom() + 1);

            //Respect AT_MOST value if that was what is called for by measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Set the color of the selected point.
     *
     * @param fillColor the color to use in the currently selected point.
     */
    public void setFillColor(int fillColor) {
        // Changes only the selected dot's paint; the inner fill color set by initColors is left as
        // it was.
        mPaintActive.setColor(fillColor);
        invalidate();
    }

    /**
     * Set the color of the stroke.
     *
     * @param strokeColor the color to use for the stroke.
     */
    public void setStrokeColor(int strokeColor) {
        // Applies to the inactive dots whether they are stroked or filled.
        mPaintInactive.setColor(strokeColor);
        invalidate();
    }
}
