package com.jalnelix.android.wdb.homepage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A line under the selected tab that slides along while the pager scrolls. Modes: 0 spans the
 * whole tab, 1 spans the tab's content, 2 has the fixed line width, centred under the tab.
 */
public class CommonLineIndicator extends View implements PagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    private List<Rect> tabBounds = new ArrayList<>();
    private List<Rect> contentBounds = new ArrayList<>();
    private int mode = MODE_MATCH_EDGE;
    private float lineHeight;
    private float lineWidth;
    private float yOffset;
    private float bottomPadding;

    public CommonLineIndicator(Context context) {
        this(context, 3f, 10f, 3f);
    }

    /**
     * Line height, line width and the line's distance from the bottom, in dp.
     */
    public CommonLineIndicator(Context context, float lineHeightDp, float lineWidthDp, float yOffsetDp) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        lineHeight = lineHeightDp * density;
        lineWidth = lineWidthDp * density;
        yOffset = yOffsetDp * density;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    /** Line width in pixels (used by MODE_EXACTLY). */
    public void setLineWidth(float lineWidthPx) {
        lineWidth = lineWidthPx;
        invalidate();
    }

    /** Line height in pixels. */
    public void setLineHeight(float lineHeightPx) {
        lineHeight = lineHeightPx;
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    /**
     * Extra space under the line, in dp.
     */
    public void setBottomPadding(int paddingDp) {
        bottomPadding = paddingDp * getResources().getDisplayMetrics().density;
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<Rect> tabBounds, List<Rect> contentBounds) {
        this.tabBounds = tabBounds;
        this.contentBounds = contentBounds;
    }

    private float left(int index) {
        Rect tab = tabBounds.get(index);
        if (mode == MODE_WRAP_CONTENT && index < contentBounds.size()) {
            return contentBounds.get(index).left;
        }
        if (mode == MODE_EXACTLY) {
            return tab.left + (tab.width() - lineWidth) / 2;
        }
        return tab.left;
    }

    private float right(int index) {
        Rect tab = tabBounds.get(index);
        if (mode == MODE_WRAP_CONTENT && index < contentBounds.size()) {
            return contentBounds.get(index).right;
        }
        if (mode == MODE_EXACTLY) {
            return tab.left + (tab.width() + lineWidth) / 2;
        }
        return tab.right;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (tabBounds == null || tabBounds.isEmpty()) {
            return;
        }
        int current = Math.min(tabBounds.size() - 1, position);
        int next = Math.min(tabBounds.size() - 1, position + 1);
        float startLeft = left(current);
        float startRight = right(current);
        float endLeft = left(next);
        float endRight = right(next);
        lineRect.left = startLeft + (endLeft - startLeft) * positionOffset;
        lineRect.right = startRight + (endRight - startRight) * positionOffset;
        lineRect.bottom = getHeight() - yOffset - bottomPadding;
        lineRect.top = lineRect.bottom - lineHeight;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        onPageScrolled(position, 0f, 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = lineHeight / 2;
        canvas.drawRoundRect(lineRect, radius, radius, paint);
    }
}
