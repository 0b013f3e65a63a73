/*
 * Draws a pill-shaped scroll indicator: a full-width rounded track with a shorter rounded bar on
 * top. The bar's length is ratio times the width, and its position follows progress.
 * bindRecyclerView keeps both values in step with a RecyclerView's horizontal scrolling: ratio
 * comes from visible extent over total range on each layout change, and progress comes from the
 * offset on each scroll. Each setter redraws the view. Sizes come from onSizeChanged, so the track
 * and bar have no size before the first layout.
 */
package com.jalnelix.android.wdb.homepage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.qualator.buyer.util.LogUtil;

public class LineIndicator2 extends View {
    /**
     * Half the view height, so both ends of the track and the bar are semicircles.
     */
    private float radius;//圆角半径

    private float progress;//进度[0, 1]
    private float ratio;//指示器/底比例[0, 1]

    private Paint bgPaint;
    private RectF bgRect;
    private int bgColor;

    private Paint indicatorPaint;
    private RectF indicatorRect;
    private int indicatorColor;

    private int viewWidth;

    public LineIndicator2(Context context) {
        super(context);
        initPaints(context, null);
    }

    public LineIndicator2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context, attrs);
    }

    public LineIndicator2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context, attrs);
    }

    private void initPaints(Context context, AttributeSet attrs) {
        //底
        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgRect = new RectF();
        //条
        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorRect = new RectF();

        bgColor = Color.parseColor("#FFf3f3f3");
        indicatorColor = Color.parseColor("#FFd8d8d8");
        // Until a bound RecyclerView reports its layout, the bar covers half the track.
        ratio = 0.5f;

        bgPaint.setColor(bgColor);
        bgPaint.setStyle(Paint.Style.FILL);

        indicatorPaint.setColor(indicatorColor);
        indicatorPaint.setStyle(Paint.Style.FILL);
    }

    public final float getRatio() {
        return ratio;
    }

    public final void setRatio(float percent) {
        this.ratio = percent;
        invalidate();
    }

    public final float getProgress() {
        return progress;
    }

    public final void setProgress(float index) {
        this.progress = index;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        // The track spans the whole view; the bar's rectangle is worked out from it on every draw.
        bgRect.set(0, 0, w * 1f, h * 1f);
        radius = (float) h / 2;
    }

    public final void setBgColor(int bgColor) {
        bgPaint.setColor(bgColor);
        invalidate();
    }

    public final void setIndicatorColor(int indicatorColor) {
        indicatorPaint.setColor(indicatorColor);
        invalidate();
    }

    /**
     * Each call adds another scroll listener and layout listener to the RecyclerView; none are
     * removed here.
     */
    public final void bindRecyclerView(final RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int x, int y) {
                super.onScrolled(recyclerView, x, y);
                int offset = recyclerView.computeHorizontalScrollOffset();
                int range = recyclerView.computeHorizontalScrollRange();
                int extent = recyclerView.computeHorizontalScrollExtent();
                // Progress is the offset over the scrollable distance: offset 300, range 1500 and
                // extent 900 give 300 / 600 = 0.5. When the content fits (range not above extent),
                // progress stays 0.
                float progress = range > extent ? offset * 1f / (range - extent) : 0f;
                LogUtil.getLogger().d("LineIndicator progress:" + offset + ":" + range + ":" + extent);
                LogUtil.getLogger().d("LineIndicator progress:" + progress);
                setProgress(progress);
            }
        });

        recyclerView.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int leftWrapped, int topWrapped, int rightWrapped, int bottomWrapped) {
                int range = recyclerView.computeHorizontalScrollRange();
                int extent = recyclerView.computeHorizontalScrollExtent();
                // Skips the update while the RecyclerView reports no content range, since the
                // ratio cannot be computed.
                if (range <= 0) {
                    return;
                }
                // An extent of 900 over a range of 1500 makes the bar 0.6 of the track.
                float ratio = extent * 1f / range;
                LogUtil.getLogger().d("LineIndicator ratio:" + ratio);
                setRatio(ratio);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas != null) {
            canvas.drawRoundRect(bgRect, radius, radius, bgPaint);
        }

        // The bar slides across the part of the track it does not cover: viewWidth 200, ratio 0.6
        // and progress 0.5 give an offset of 200 × 0.4 × 0.5 = 40. The bar then spans 40 to 160,
        // and at progress 1 it reaches the right edge.
        float offsetLeft = viewWidth * (1f - ratio) * progress;
        float left = bgRect.left + offsetLeft;
        float right = left + viewWidth * ratio;
        indicatorRect.set(left,
                bgRect.top,
                right,
                bgRect.bottom);
        if (canvas != null) {
            canvas.drawRoundRect(indicatorRect, radius, radius, indicatorPaint);
        }
    }
}
