package com.jalnelix.android.wdb.my.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A short track with a thumb that follows how far a horizontal list is scrolled: the thumb's share
 * of the track is the visible share of the list, its offset the scrolled share.
 */
public class LineIndicator extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float visibleRatio = 1f;
    private float offsetRatio = 0f;
    private RecyclerView recyclerView;
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            update(rv);
        }
    };

    public LineIndicator(Context context) {
        this(context, null);
    }

    public LineIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(Color.parseColor("#FFE5E5E5"));
        thumbPaint.setColor(Color.parseColor("#FFFF4444"));
    }

    /** Follows the given list from now on; a list bound before is let go. */
    public void bindRecyclerView(RecyclerView view) {
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
        recyclerView = view;
        if (view == null) {
            return;
        }
        view.addOnScrollListener(scrollListener);
        view.post(new Runnable() {
            @Override
            public void run() {
                update(recyclerView);
            }
        });
    }

    private void update(RecyclerView rv) {
        if (rv == null) {
            return;
        }
        int range = rv.computeHorizontalScrollRange();
        int extent = rv.computeHorizontalScrollExtent();
        int offset = rv.computeHorizontalScrollOffset();
        if (range <= 0 || extent >= range) {
            visibleRatio = 1f;
            offsetRatio = 0f;
        } else {
            visibleRatio = extent / (float) range;
            offsetRatio = offset / (float) (range - extent);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float radius = h / 2f;
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        float thumbW = w * visibleRatio;
        float left = (w - thumbW) * Math.max(0f, Math.min(1f, offsetRatio));
        rect.set(left, 0, left + thumbW, h);
        canvas.drawRoundRect(rect, radius, radius, thumbPaint);
    }
}
