package com.fenvolin.qualator.buyer.widget.viewPagerIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.List;

/**
 * A line under the selected title that slides with the swipe. Mode 0 spans the whole tab, mode 1 the
 * title's text, mode 2 a fixed width centred under the tab.
 */
public class LinePagerIndicator extends View implements IndicatorView {

    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    private final TabPosition outside = new TabPosition();
    private List<TabPosition> positions;
    private int mode = MODE_MATCH_EDGE;
    private float lineHeight;
    private float lineWidth;
    private float yOffset;
    private float roundRadius;

    public LinePagerIndicator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        lineHeight = 3 * density;
        lineWidth = 16 * density;
        roundRadius = 1.5f * density;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFE5A4C);
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /** Distance of the line above the bottom edge, in pixels. */
    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
        invalidate();
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
        invalidate();
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        invalidate();
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positions == null || positions.isEmpty()) {
            return;
        }
        TabPosition current = TabPositionHelper.getPosition(positions, position, new TabPosition());
        TabPosition next = TabPositionHelper.getPosition(positions, position + 1, outside);
        float startLeft = leftOf(current);
        float startRight = rightOf(current);
        float endLeft = leftOf(next);
        float endRight = rightOf(next);
        lineRect.left = startLeft + (endLeft - startLeft) * positionOffset;
        lineRect.right = startRight + (endRight - startRight) * positionOffset;
        lineRect.bottom = getHeight() - yOffset;
        lineRect.top = lineRect.bottom - lineHeight;
        invalidate();
    }

    private float leftOf(TabPosition tab) {
        if (mode == MODE_WRAP_CONTENT) {
            return tab.contentLeft;
        }
        if (mode == MODE_EXACTLY) {
            return tab.left + (tab.width() - lineWidth) / 2f;
        }
        return tab.left;
    }

    private float rightOf(TabPosition tab) {
        if (mode == MODE_WRAP_CONTENT) {
            return tab.contentRight;
        }
        if (mode == MODE_EXACTLY) {
            return tab.left + (tab.width() + lineWidth) / 2f;
        }
        return tab.right;
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onTabPositionsProvided(List<TabPosition> positions) {
        this.positions = positions;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (lineRect.width() > 0) {
            canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
        }
    }
}
