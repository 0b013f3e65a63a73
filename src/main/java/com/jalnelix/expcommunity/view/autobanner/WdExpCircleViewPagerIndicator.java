/*
 * Draws a horizontal row with one circle per page of an attached ViewPager, plus a filled or
 * outlined active circle that slides between them as the pager scrolls. The constructor reads
 * colours, styles, radius and spacing from XML attributes and sets up the two Paints.
 * setUpWithPager must then be called, because until a pager is attached onDraw counts zero pages
 * and draws nothing. The page-change listener stores a fractional position and invalidates, and
 * onDraw places the active circle at that position, so it moves smoothly mid-swipe. Measuring
 * sizes the row from the page count, radius and spacing unless the parent fixes the size.
 */
package com.jalnelix.expcommunity.view.autobanner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.jalnelix.expcommunity.R;

public class WdExpCircleViewPagerIndicator extends View {
    /**
     * Style codes from XML: 0 draws an outline and 1 a filled circle. Any other value fills the
     * active circle and outlines the inactive ones.
     */
    private int activeStyle;
    private int inactiveStyle;
    private int activeColor;
    private int inactiveColor;
    private float activeStrokeAdjust = 4;
    /**
     * Circle radius in pixels, shared by all circles.
     */
    private float radius = 4;
    private float inactiveStrokeAdjust = 4;
    /**
     * After construction this holds the distance between neighbouring circle centres, not the gap
     * between circles.
     */
    private float spacing = 4;

    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Page index of the active circle, which can be fractional during a swipe; 1.5 lies halfway
     * between the second and third circles.
     */
    private float currentPosition = 0;

    public WdExpCircleViewPagerIndicator(Context context) {
        this(context, null);
    }

    public WdExpCircleViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.WdExpCircleViewPagerIndicator);

        activeStyle = attributes.getInt(R.styleable.WdExpCircleViewPagerIndicator_wd_lib_exp_activeType, 1);
        inactiveStyle = attributes.getInt(R.styleable.WdExpCircleViewPagerIndicator_wd_lib_exp_inactiveType, 0);

        activeColor = attributes.getColor(R.styleable.WdExpCircleViewPagerIndicator_wd_lib_exp_activeColor, -1);
        inactiveColor = attributes.getColor(R.styleable.WdExpCircleViewPagerIndicator_wd_lib_exp_inactiveColor, 1157627903);

        // getDimension converts the XML size to pixels, while the fallback 4 is already in pixels.
        radius = attributes.getDimension(R.styleable.WdExpCircleViewPagerIndicator_wd_lib_exp_radius, 4);
        activeStrokeAdjust = radius;
        inactiveStrokeAdjust = radius;

        spacing = attributes.getDimension(R.styleable.WdExpCircleViewPagerIndicator_wd_lib_exp_spacing, 4);
        // activeStrokeAdjust still equals radius here, so spacing becomes gap plus diameter; a 4px
        // gap with radius 4 gives 12px between centres.
        spacing += 2 * activeStrokeAdjust;

        attributes.recycle();

        configurePaints(activeColor, inactiveColor, activeStyle, inactiveStyle);
    }

    private void configurePaints(int activeColor, int inactiveColor, int activeStyle, int inactiveStyle) {
        //Configure active paint.
        switch (activeStyle) {
            case 0:
                this.activePaint.setStyle(Paint.Style.STROKE);
                float activeStrokeWidth = inactivePaint.getStrokeWidth();
                // A stroke width of 0 draws a hairline, so 1/density is used for the adjustment
                // instead, which is 0.5 on a density-2 screen.
                if (activeStrokeWidth == 0) {
                    activeStrokeWidth = 1 / getResources().getDisplayMetrics().density;
                }
                // Pulls the adjustment in by half the stroke width, because a stroke is centred on
                // the circle's outline.
                activeStrokeAdjust -= activeStrokeWidth / 2;
                break;
            case 1:
            default:
                this.activePaint.setStyle(Paint.Style.FILL);
                break;
        }
        this.activePaint.setColor(activeColor);

        //Configure inactive paint.
        switch (inactiveStyle) {
            case 1:
                inactivePaint.setStyle(Paint.Style.FILL);
                break;
            case 0:
            default:
                //Same as previous
                inactivePaint.setStyle(Paint.Style.STROKE);
                float inactiveStrokeWidth = inactivePaint.getStrokeWidth();
                if (inactiveStrokeWidth == 0) {
                    inactiveStrokeWidth = 1 / getResources().getDisplayMetrics().density;
                }
                inactiveStrokeAdjust -= inactiveStrokeWidth / 2;
                break;
        }
        inactivePaint.setColor(inactiveColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int itemCount = 0;
        // Without an attached pager the count stays 0, and the early return below skips all
        // drawing.
        if (viewPager != null) {
            itemCount = viewPager.getAdapter().getCount();
        }

        //Nothing to draw if there are fewer than two items.
        if (itemCount <= 1) {
            return;
        }

        //Draw radius for all circles
        for (int i = 0; i < itemCount; i++) {
            // Circle i is centred at x = paddingLeft + radius + i*spacing; with no padding, radius
            // 4 and spacing 12, the centres sit at 4, 16, 28 and so on.
            canvas.drawCircle(getPaddingLeft() + radius + (i * spacing), getPaddingTop() + radius, radius, inactivePaint);
        }
        //Draw radius for active circle
        canvas.drawCircle(getPaddingLeft() + radius + (currentPosition * spacing), getPaddingTop() + radius, radius, activePaint);
    }

    /**
     * Uses the exact size when one is given. Otherwise it takes the row width: padding + one
     * diameter + (count-1)*spacing, so 5 pages with radius 4, spacing 12 and no padding give 8 +
     * 48 = 56. Under AT_MOST the result is capped at the offered size.
     */
    private int measureWidth(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            //We were told how big to be
            result = specSize;
        } else {
            // With no pager attached the width allows for three circles, while an attached pager
            // with no adapter counts as zero pages.
            int count = 3;
            if (viewPager != null) {
                PagerAdapter adapter = viewPager.getAdapter();
                if (adapter != null) {
                    count = adapter.getCount();
                } else {
                    count = 0;
                }
            }
            //Calculate required width
            result = (int) (getPaddingLeft() + getPaddingRight()
                    + 2 * radius + (count - 1) * spacing);
            //Respect AT_MOST value if that was what is called for by measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * Outside EXACTLY the height is one diameter plus vertical padding plus one extra pixel,
     * capped at the offered size under AT_MOST.
     */
    private int measureHeight(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            //We were told how big to be
            result = specSize;
        } else {
            //Measure the height
            result = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
            //Respect AT_MOST value if that was what is called for by measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    private ViewPager viewPager;

    /**
     * Resets the active circle to the first page. setOnPageChangeListener keeps a single listener,
     * so this replaces any listener set the same way earlier on that pager.
     */
    public void setUpWithPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        currentPosition = 0;
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The modulo maps pager positions at or beyond the page count onto the circles, so
                // position 7 with 5 pages lights circle 2.
                currentPosition = position % WdExpCircleViewPagerIndicator.this.viewPager.getAdapter().getCount();
                invalidate();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Adds the swipe fraction so the active circle follows the finger; position 7 with
                // offset 0.3 and 5 pages gives 2.3.
                currentPosition = position % WdExpCircleViewPagerIndicator.this.viewPager.getAdapter().getCount() + positionOffset;
                invalidate();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
