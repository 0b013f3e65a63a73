/*
 * Draws one dot per ViewPager page in a horizontal row, with the current page's dot drawn on top
 * and sliding between slots while the pager scrolls. The constructors set the radius and the
 * center-to-center spacing, then call setupPaints. setupPaints picks stroke or fill styles and
 * shrinks the drawn radii by half a stroke width. setViewPager supplies the page count, which is
 * read at each measure and draw. The pager callbacks update currentPosition, a fractional page
 * index. Nothing is drawn when there are fewer than two pages.
 */
package com.fenvolin.qualator.buyer.widget.adwidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolin.qualator.buyer.R;

/**
 * <p>圆点指示器</p>
 */
public class CircleViewPagerIndicator extends View implements PageIndicator {

    /**
     * Style codes matched against the activeType and inactiveType attributes; an unknown code
     * falls into the stroke branch through default.
     */
    private static final int STYLE_STROKE = 0;
    private static final int STYLE_FILL = 1;

    private ViewPager viewPager;

    private float radius = 4;
    /**
     * strokeRadius and fillRadius start at radius and are reduced in setupPaints when their paint
     * strokes; radius itself stays the layout radius used for positions and measuring.
     */
    private float strokeRadius = radius;
    private float fillRadius = radius;
    private float spacing = 4;
    /**
     * Stroke width for the selected dot; setupPaints sets the normal dots' stroke width
     * separately.
     */
    private float strokeWidth = radius;

    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Page index plus scroll fraction, e.g. 1.25 while the pager is a quarter of the way from page
     * 1 to page 2.
     */
    private float currentPosition = 0;

    public CircleViewPagerIndicator(Context context) {
        super(context);
        // Turns the gap into a center-to-center distance: a gap of 4 plus two radii of 4 gives 12.
        spacing += 2 * fillRadius;
        setupPaints(
                Color.WHITE,
                Color.WHITE,
                STYLE_FILL,
                STYLE_STROKE
        );
    }

    public CircleViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.wdb_CircleViewPagerIndicator);

        int selectedStyle = a.getInt(R.styleable.wdb_CircleViewPagerIndicator_activeType, STYLE_FILL);
        int selectedColor = a.getColor(R.styleable.wdb_CircleViewPagerIndicator_activeColor, Color.WHITE);
        int strokeStyle = a.getInt(R.styleable.wdb_CircleViewPagerIndicator_inactiveType, STYLE_STROKE);
        int strokeColor = a.getColor(R.styleable.wdb_CircleViewPagerIndicator_inactiveColor, 0x44FFFFFF);
        // Dimension values arrive in pixels, and the fallbacks of 4 are also taken as pixels.
        radius = a.getDimension(R.styleable.wdb_CircleViewPagerIndicator_radius, 4);
        fillRadius = radius;
        strokeRadius = radius;
        strokeWidth = a.getDimension(R.styleable.wdb_CircleViewPagerIndicator_activeWidth, 4);
        spacing = a.getDimension(R.styleable.wdb_CircleViewPagerIndicator_spacing, 4);
        // This is added before setupPaints changes fillRadius, so spacing uses the full radius.
        spacing += 2 * fillRadius;

        setupPaints(selectedColor, strokeColor, selectedStyle, strokeStyle);
        a.recycle();
    }

    private void setupPaints(int selectedColor, int strokeColor, int selectedStyle, int strokeStyle) {
        switch (strokeStyle) {
            default:
            case STYLE_STROKE:
                this.normalPaint.setStyle(Paint.Style.STROKE);
                // A Paint starts with width 0, so this branch picks 8 / density. At density 2 the
                // stroke is 4 px and strokeRadius shrinks by 2.
                float strokeWidth = normalPaint.getStrokeWidth();
                if (strokeWidth == 0) {
                    strokeWidth = 8 / getResources().getDisplayMetrics().density;
                    normalPaint.setStrokeWidth(strokeWidth);
                }
                // Shrinking by half the stroke keeps the outline within radius, since a stroke is
                // centred on the circle's path.
                strokeRadius -= strokeWidth / 2;
                break;
            case STYLE_FILL:
                this.normalPaint.setStyle(Paint.Style.FILL);
                break;
        }
        normalPaint.setColor(strokeColor);

        switch (selectedStyle) {
            default:
            case STYLE_STROKE:
                selectedPaint.setStyle(Paint.Style.STROKE);
                // The attribute width is applied first, so the zero check below only replaces a
                // width of 0.
                selectedPaint.setStrokeWidth(this.strokeWidth);
                float strokeWidth = selectedPaint.getStrokeWidth();
                if (strokeWidth == 0) {
                    strokeWidth = 8 / getResources().getDisplayMetrics().density;
                    selectedPaint.setStrokeWidth(strokeWidth);
                }
                fillRadius -= strokeWidth / 2;
                // An opaque fill under the stroked selected dot hides any normal dot it passes
                // over; when the selected dot is filled, the backdrop is transparent instead.
                selectedBgPaint.setColor(Color.WHITE);
                selectedBgPaint.setStyle(Paint.Style.FILL);

                break;
            case STYLE_FILL:
                selectedPaint.setStyle(Paint.Style.FILL);
                selectedBgPaint.setColor(Color.TRANSPARENT);
                break;
        }
        selectedPaint.setColor(selectedColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Count stays 0 without a pager or an adapter, so nothing is drawn.
        int count = 0;
        if (viewPager != null) {
            PagerAdapter adapter = viewPager.getAdapter();
            if (adapter != null) {
                count = adapter.getCount();
            }
        }

        if(count >1){
            int paddingLeft = getPaddingLeft();
            float paddingLeftf = paddingLeft;
            // The first dot's center sits one radius in from the left padding.
            float leftOffset = paddingLeftf + radius;

            //普通状态
            for (int iLoop = 0; iLoop < count; iLoop++) {
                // Only a whole-number currentPosition equals a loop index, so a dot is skipped
                // only while the pager rests on it. During a scroll every normal dot is drawn and
                // the selected dot is painted over them.
                if (iLoop == currentPosition) {
                    continue;
                }
                // Centers advance by spacing: with left padding 0, radius 4 and spacing 12, dot 2
                // sits at x = 4 + 24 = 28.
                final float dX = leftOffset + (iLoop * spacing) + 0;
                final float dY = getPaddingTop() + radius;
                canvas.drawCircle(dX, dY, strokeRadius, normalPaint);
            }

            // 选中状态下的画笔
            float cx = currentPosition * spacing;
            // A fractional currentPosition puts the selected dot between two slots, so 1.5 with
            // spacing 12 offsets it by 18. The backdrop is drawn first and the selected paint over
            // it.
            canvas.drawCircle(leftOffset + cx + 0, getPaddingTop() + radius, fillRadius, selectedBgPaint);
            canvas.drawCircle(leftOffset + cx + 0, getPaddingTop() + radius, fillRadius, selectedPaint);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Called many times during a drag, so the selected dot follows the finger.
        currentPosition = position + positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager viewPager) {
        // onDraw reads the count afresh, so invalidating is enough for the dots to reflect the new
        // pager.
        this.viewPager = viewPager;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int widthMeasureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int specSize = MeasureSpec.getSize(widthMeasureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // Three dots are assumed only while no pager is set; a pager without an adapter gives
            // 0.
            int count = 3;//默认三个圆点
            if (viewPager != null) {
                final PagerAdapter adapter = viewPager.getAdapter();
                count = 0;
                if (adapter != null) {
                    count = adapter.getCount();
                }
            }

            // Three dots with radius 4, spacing 12 and no padding give 8 + 2 * 12 = 32 px.
            float w = 2 * radius + getPaddingLeft() + getPaddingRight();
            w += (count - 1) * spacing;

            result = (int) (w);
            // AT_MOST caps the content width at the offered size.
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    private int measureHeight(int heightMeasureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // One diameter plus vertical padding plus 1 px; radius 4 with no padding gives 9.
            result = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 1);
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    /**
     * 圆点填充色
     */
    public void setFillColor(int selectedColor) {
        // Changes only the paint color; the style and radii chosen in the constructor stay as they
        // are.
        selectedPaint.setColor(selectedColor);
        invalidate();
    }

    /**
     * 圆点描边色
     */
    public void setStrokeColor(int strokeColor) {
        normalPaint.setColor(strokeColor);
        invalidate();
    }
}
