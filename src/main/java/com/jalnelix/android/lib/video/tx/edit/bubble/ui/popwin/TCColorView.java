/*
 * A two-bar color picker: the upper bar is a full hue gradient and the lower bar shades the chosen
 * hue from black to full value, each with a draggable thumb drawn from a bitmap. Touches update a
 * shared HSV array whose saturation stays 1, taking hue from the upper thumb position and value
 * from the lower one. Each change goes to the listener through onColorChanging and each release
 * through onColorSelected. Layout rests on thumbRadius, half the thumb bitmap width, and
 * topMargin; viewWidth comes from onMeasure and is needed before drawing or touch math.
 */
package com.jalnelix.android.lib.video.tx.edit.bubble.ui.popwin;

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
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.jalnelix.android.lib.video.tx.R;

public class TCColorView extends View {

    public TCColorView(Context context) {
        super(context);
        initView(context);
    }

    public TCColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TCColorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private Context context;
    private LinearGradient hueGradient = null;
    private Paint huePaint = null;
    private Paint brightnessPaint = null;
    private RectF hueRect = null;
    private RectF brightnessRect = null;
    /**
     * Hue in degrees, saturation fixed at 1, value from 0 to 1; it starts at value 0, so the first
     * reported color has no brightness.
     */
    private float[] hsv = new float[]{0, 1, 0};
    /**
     * touchX is the brightness thumb position used for the value; thumbX is the hue thumb
     * position.
     */
    private float touchX, thumbX = 0;
    private int viewWidth, verticalPadding, topMargin;
    private float thumbRadius;
    private float brightnessThumbX = 0;
    private Paint bitmapPaint;
    private Bitmap swipeBitmap;
    // -1: none, 1: dragging hue bar, 2: dragging brightness bar
    private int touchMode = -1;
    private OnSelectColorListener listener;

    /**
     * The thumb bitmap sets thumbRadius and the starting touchX, both half its width, so
     * brightness starts at the track's left end.
     */
    private void initView(Context context) {
        this.context = context;
        huePaint = new Paint();
        brightnessPaint = new Paint();
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        swipeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.color_swipe);
        touchX = swipeBitmap.getWidth() / 2;
        thumbRadius = swipeBitmap.getWidth() / 2;
        verticalPadding = dpToPx(10);
        topMargin = dpToPx(10);
    }

    public int dpToPx(float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    public float pxToDp(int px) {
        float scale = context.getResources().getDisplayMetrics().density;
        return px / scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawHueBar(canvas);
        drawBrightnessBar(canvas);
    }

    /**
     * 361 entries so the gradient runs from hue 0 through 360 inclusive at full saturation and
     * value.
     */
    private int[] createHueColors() {
        int[] colors = new int[361];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.HSVToColor(new float[]{i, 1, 1});
        }
        return colors;
    }

    /**
     * The rectangle and gradient are created on the first draw and reused afterwards, so they keep
     * the viewWidth from that draw. The track is verticalPadding tall, centered thumbRadius below
     * topMargin, and inset by thumbRadius at each end.
     */
    private void drawHueBar(Canvas canvas) {
        if (hueRect == null) {
            hueRect = new RectF(thumbRadius, (thumbRadius - verticalPadding / 2) + topMargin, viewWidth - thumbRadius, (thumbRadius + verticalPadding / 2) + topMargin);
        }
        if (hueGradient == null) {
            hueGradient = new LinearGradient(hueRect.left, hueRect.top,
                    hueRect.right, hueRect.top, createHueColors(), null,
                    Shader.TileMode.CLAMP);
            huePaint.setShader(hueGradient);
        }
        canvas.drawRoundRect(hueRect, 15, 15, huePaint);
        // Clamps the thumb centre to the track so the drawn thumb stays inside the view.
        if (thumbX < thumbRadius) {
            thumbX = thumbRadius;
        } else if (thumbX > viewWidth - thumbRadius) {
            thumbX = viewWidth - thumbRadius;
        }
        canvas.drawBitmap(swipeBitmap, thumbX - thumbRadius, topMargin, bitmapPaint);
    }

    /**
     * Eleven steps of value from 0 to 1 at the current hue; rebuilt on every draw so the bar
     * follows hue changes.
     */
    private int[] createBrightnessColors() {
        int[] colors = new int[10 + 1];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = Color.HSVToColor(new float[]{hsv[0], 1, i / 10f});
        }
        return colors;
    }

    private void drawBrightnessBar(Canvas canvas) {
        if (brightnessRect == null) {
            // Same geometry as the hue track, shifted down by three thumb radii.
            brightnessRect = new RectF(thumbRadius, (thumbRadius - verticalPadding / 2) + thumbRadius * 3 + topMargin, viewWidth - thumbRadius, (thumbRadius + verticalPadding / 2) + thumbRadius * 3 + topMargin);
        }
        LinearGradient brightnessGradient = new LinearGradient(brightnessRect.left, brightnessRect.top,
                brightnessRect.right, brightnessRect.top, createBrightnessColors(), null,
                Shader.TileMode.CLAMP);
        brightnessPaint.setShader(brightnessGradient);
        canvas.drawRoundRect(brightnessRect, 15, 15, brightnessPaint);
        if (brightnessThumbX < thumbRadius) {
            brightnessThumbX = thumbRadius;
        } else if (brightnessThumbX > viewWidth - thumbRadius) {
            brightnessThumbX = viewWidth - thumbRadius;
        }
        canvas.drawBitmap(swipeBitmap, brightnessThumbX - thumbRadius, topMargin + thumbRadius * 3, bitmapPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = getDefaultSize(getSuggestedMinimumWidth(),
                widthMeasureSpec);
        int measuredHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(widthSize, measuredHeight);
        viewWidth = widthSize;
    }

    /**
     * The height ignores the spec and is two top margins plus five thumb radii, so 20 px margins
     * and a 20 px radius give 140 px.
     */
    private int measureHeight(int measureSpec) {
        int result = 0;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        result = (int) (topMargin * 2 + 5 * thumbRadius);
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        // Touches beyond either track end go to super, except the ACTION_UP that ends a drag,
        // which still reports the selection.
        if ((x < thumbRadius || x > viewWidth - thumbRadius)
                && !(event.getAction() == MotionEvent.ACTION_UP && touchMode != -1)) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The top half of that height drags hue and the rest drags brightness: with a 140
                // px height, y below 70 picks hue, y from 70 up to 140 picks brightness, and lower
                // touches are passed on.
                if (event.getY() < (5 * thumbRadius + 2 * topMargin) / 2) {
                    touchMode = 1;
                    updateHue(x);
                } else if (event.getY() < 5 * thumbRadius + 2 * topMargin) {
                    touchMode = 2;
                    touchX = x;
                    brightnessThumbX = x;
                    notifyColorChanging();
                    invalidate();
                } else {
                    return super.onTouchEvent(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    updateHue(x);
                } else if (touchMode == 2) {
                    touchX = x;
                    brightnessThumbX = x;
                    notifyColorChanging();
                    invalidate();
                } else {
                    return super.onTouchEvent(event);
                }
                break;
            // Selection is reported on every up inside the track, whatever the mode, and on an up
            // beyond it that ends a drag, then dragging ends.
            case MotionEvent.ACTION_UP:
                notifyColorSelected();
                touchMode = -1;
                break;
        }
        return true;
    }

    private void updateHue(float x) {
        thumbX = x;
        // Maps the thumb centre across the usable track width to 0 through 360 degrees: with
        // viewWidth 500 and a 40 px thumb, x of 250 gives 230 times 360 over 460, which is 180.
        hsv[0] = ((x - thumbRadius) * 360) / (viewWidth - swipeBitmap.getWidth());
        notifyColorChanging();
        invalidate();
    }

    private void notifyColorChanging() {
        // The value is recomputed from touchX on every notification, so hue drags also report the
        // current brightness.
        hsv[2] = (touchX - thumbRadius) / (viewWidth - swipeBitmap.getWidth());
        if (listener != null) {
            listener.onColorChanging(Color.HSVToColor(hsv));
        }
    }

    private void notifyColorSelected() {
        hsv[2] = (touchX - thumbRadius) / (viewWidth - swipeBitmap.getWidth());
        if (listener != null) {
            listener.onColorSelected(Color.HSVToColor(hsv));
        }
    }

    /**
     * Reports the current color to both callbacks at once, so the listener must be non-null.
     */
    public void setOnSelectColorListener(OnSelectColorListener listener) {
        this.listener = listener;
        listener.onColorChanging(Color.HSVToColor(hsv));
        listener.onColorSelected(Color.HSVToColor(hsv));
    }

    @Override
    public int getSolidColor() {
        // Returns the picker's current HSV color.
        return Color.HSVToColor(hsv);
    }

    public interface OnSelectColorListener {
        void onColorChanging(int color);

        void onColorSelected(int color);
    }
}
