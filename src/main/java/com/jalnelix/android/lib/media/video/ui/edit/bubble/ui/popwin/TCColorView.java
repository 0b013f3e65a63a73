/*
 * Picks a color with two horizontal bars: a hue bar on top and, below it, a brightness bar running
 * from black to the current hue. Touches move thumbs on the bars, the thumb positions update the
 * shared hsv array, and each change goes to ColorSelectListener as onColorChanging while dragging
 * and onColorSelected on release. Saturation stays at 1, so only hue and value vary.
 */
package com.jalnelix.android.lib.media.video.ui.edit.bubble.ui.popwin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.jalnelix.android.lib.media.video.R;

public class TCColorView extends View {

    private ColorSelectListener colorListener;
    private Context context;
    private int viewWidth;
    private LinearGradient hueGradient = null;
    private Paint huePaint = null;
    private Paint valuePaint = null;
    private RectF hueRect = null;
    private RectF valueRect = null;
    /**
     * Starts at hue 0, saturation 1, value 0, so the initial color is black.
     */
    private float[] hsv = new float[]{0.0f, 1.0f, 0.0f};

    private float hueX = 0.0f;
    private float valueX = 0.0f;

    private Bitmap thumbBitmap; //滑动选择颜色的游标图
    private Paint thumbPaint;
    /**
     * Last x on the brightness bar; the value component is always recomputed from it, so a hue
     * drag keeps the chosen brightness.
     */
    private float touchX;
    private float thumbRadius;//游标宽度为两倍的thumbRadius
    private int barHeight;
    private int topMargin;

    //有两个选择栏，根据当前的触摸位置，使触摸行为变为 固定在某一个区域内的触摸，而不是和父View一样 都可以在整个View触摸全范围触摸
    private int touchMode = -1;
    /**
     * touchMode is -1 when no drag is active and otherwise holds one of these; it is fixed at
     * ACTION_DOWN so a drag stays on the bar it started on.
     */
    private static final int TOUCH_HUE = 1;
    private static final int TOUCH_VALUE = 2;

    public TCColorView(Context context) {
        super(context);
        init(context);
    }

    public TCColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TCColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;

        huePaint = new Paint();
        valuePaint = new Paint();
        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.wdv_color_swipe);
        // The thumb is two radii wide and its center may come no closer than thumbRadius to either
        // edge, so each bar is inset by thumbRadius on both sides.
        thumbRadius = touchX = thumbBitmap.getWidth() / 2;
        barHeight = dpToPx(10);
        topMargin = dpToPx(10);
    }

    public int dpToPx(float dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    public float pxToDp(int pxValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (pxValue / scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawHueBar(canvas);
        drawValueBar(canvas);
    }

    private int[] buildHueColors() {
        // 361 stops cover hue 0 through 360, so both ends of the gradient show the same hue.
        int[] hue = new int[361];
        for (int i = 0; i < hue.length; i++) {
            hue[i] = Color.HSVToColor(new float[]{i, 1.0f, 1.0f});
        }
        return hue;
    }

    private void drawHueBar(Canvas canvas) {
        //防止多次分配内存
        if (hueRect == null) {
            // Built once, on the first draw, from the width measured by then.
            hueRect = new RectF(thumbRadius, thumbRadius - barHeight / 2 + topMargin, viewWidth - thumbRadius, thumbRadius + barHeight / 2 + topMargin);
        }

        if (hueGradient == null) {
            //添加颜色循环 终点与起点相同
            hueGradient = new LinearGradient(hueRect.left, hueRect.top, hueRect.right,
                    hueRect.top, buildHueColors(), null, Shader.TileMode.CLAMP);
            huePaint.setShader(hueGradient);
        }
        canvas.drawRoundRect(hueRect, 15, 15, huePaint);

        //拖动条
        if (hueX < thumbRadius) {
            hueX = thumbRadius;
        } else if (hueX > viewWidth - thumbRadius) {
            hueX = viewWidth - thumbRadius;
        }
        canvas.drawBitmap(thumbBitmap, hueX - thumbRadius, topMargin, thumbPaint);
    }

    private int[] buildValueColors() {
        // Eleven stops step the value from 0 to 1 in tenths at the current hue; drawValueBar
        // rebuilds this gradient on every draw so it follows hue changes.
        int[] value = new int[11];
        int count = 0;
        for (int i = 0; i <= 10; i++, count++) {
            value[count] = Color.HSVToColor(new float[]{hsv[0], 1.0f, i / 10f});
        }
        return value;
    }

    private void drawValueBar(Canvas canvas) {

        if (valueRect == null) {
            // Sits three thumb radii below the hue bar, matching the thumb drawn at thumbRadius *
            // 3 + topMargin.
            valueRect = new RectF(thumbRadius, thumbRadius - barHeight / 2 + thumbRadius * 3 + topMargin, viewWidth - thumbRadius, thumbRadius + barHeight / 2 + thumbRadius * 3 + topMargin);
        }
        LinearGradient newValueGradient = new LinearGradient(valueRect.left, valueRect.top, valueRect.right,
                valueRect.top, buildValueColors(), null, Shader.TileMode.CLAMP);
        valuePaint.setShader(newValueGradient);
        canvas.drawRoundRect(valueRect, 15, 15, valuePaint);

        if (valueX < thumbRadius) {
            valueX = thumbRadius;
        } else if (valueX > viewWidth - thumbRadius) {
            valueX = viewWidth - thumbRadius;
        }
        canvas.drawBitmap(thumbBitmap, valueX - thumbRadius, thumbRadius * 3 + topMargin, thumbPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(width, computeHeight(heightMeasureSpec));
        viewWidth = width;
    }

    private int computeHeight(int measureSpec) {
        // Two margins plus five thumb radii, the same figure onTouchEvent splits in half to tell
        // the bars apart.
        int result = (int) (topMargin * 2 + thumbRadius * 5);
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();
        //未点中色条的不处理事件，防止冲突
        // The ACTION_UP that ends a drag is still handled below, so it reports the selection.
        if ((x < thumbRadius || x > viewWidth - thumbRadius)
                && !(event.getAction() == MotionEvent.ACTION_UP && touchMode != -1)) {
            // X outside the thumb span goes to default handling, except an ACTION_UP that ends a
            // drag, so DOWN and MOVE only feed in-span values and hsv stays within 0 to 360 and 0
            // to 1.
            return super.onTouchEvent(event);
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The top half of the measured height picks the hue bar and the lower half the
                    // brightness bar; a press below both is left to default handling.
                    if (event.getY() < ((topMargin * 2 + thumbRadius * 5) / 2f)) {
                        touchMode = TOUCH_HUE;
                        updateHue(x);
                    } else if (event.getY() < topMargin * 2 + thumbRadius * 5) {
                        touchMode = TOUCH_VALUE;
                        touchX = x;
                        valueX = x;
                        notifyColorChanging();
                        invalidate();
                    } else {
                        return super.onTouchEvent(event);
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (touchMode == TOUCH_HUE) {
                        updateHue(x);
                    } else if (touchMode == TOUCH_VALUE) {
                        touchX = x;
                        valueX = x;
                        notifyColorChanging();
                        invalidate();
                    } else {
                        return super.onTouchEvent(event);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    // Reports the final color and ends the drag, even if the finger left the span.
                    notifyColorSelected();
                    touchMode = -1;
                    return true;
            }
            return true;
        }
    }

    private void updateHue(float x) {
        hueX = x;
        // Maps the thumb center to hue across the span between the insets; with viewWidth 400 and
        // a 40 px thumb, x = 210 gives 360 * 190 / 360 = 190 degrees.
        hsv[0] = (float) (360f * (hueX - thumbRadius) / (viewWidth - thumbBitmap.getWidth()));
        notifyColorChanging();
        invalidate();
    }

    private void notifyColorChanging() {
        // Value uses the same mapping: with those sizes, touchX = 200 gives 180 / 360 = 0.5.
        hsv[2] = (float) (touchX - thumbRadius) / (viewWidth - thumbBitmap.getWidth());
        if (colorListener != null) {
            colorListener.onColorChanging(Color.HSVToColor(hsv));
        }
    }

    private void notifyColorSelected() {
        hsv[2] = (float) (touchX - thumbRadius) / (viewWidth - thumbBitmap.getWidth());
        if (colorListener != null) {
            colorListener.onColorSelected(Color.HSVToColor(hsv));
        }
    }

    public void setOnSelectColorListener(ColorSelectListener listener) {
        colorListener = listener;
        // Fires both callbacks at once with the current color so a new listener starts in sync;
        // the listener must be non-null.
        colorListener.onColorChanging(Color.HSVToColor(hsv));
        colorListener.onColorSelected(Color.HSVToColor(hsv));
    }

    /**
     * 返回颜色
     *
     * @return int color
     */
    @Override
    public int getSolidColor() {
        return Color.HSVToColor(hsv);
    }

    public interface ColorSelectListener {
        void onColorSelected(int color);

        void onColorChanging(int color);
    }
}
