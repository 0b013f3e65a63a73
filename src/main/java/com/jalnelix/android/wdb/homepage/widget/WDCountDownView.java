/*
 * Draws a countdown as HH:MM:SS in three filled rounded blocks with colon separators; the
 * TextView's own text is not drawn, because onDraw does not call super. startCountDown and
 * startUntil set the remaining time and the state. Each onDraw both renders and, while the state
 * is RUN, subtracts the wall time since the last tick and schedules the next redraw in 500ms. When
 * time runs out, the state becomes FINISH and a message to CountDownHandler invokes the
 * OnFinishListener. Sizes are measured once in initPaints, so onMeasure and onDraw rely on the
 * text size at construction.
 */
package com.jalnelix.android.wdb.homepage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Message;
import com.fenvolin.qualator.buyer.util.WeakHandler;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Date;

public class WDCountDownView extends AppCompatTextView {
    public static final int DEFAULT_INTERVAL_MS = 999;
    public static final int FINISH_MESSAGE = 1;

    private static final int MILLIS_PER_SECOND = 1000;
    private static final int SECONDS_PER_MINUTE = 60;
    private static final int MINUTES_PER_HOUR = 60;
    private static final String SEPARATOR = ":";

    private static final String[] DIGITS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

    private Paint backgroundPaint;
    private Paint blockPaint;
    private TextPaint textPaint;

    private float textSize;
    private int digitWidth;
    private float digitWidthF;
    private int blockHeight;
    private int colonWidth;
    private int baselineOffset;
    private int textBaseline;

    /**
     * Milliseconds still to count down; a negative value makes onDraw draw nothing at all.
     */
    long remainingMillis;
    /**
     * Wall-clock time of the last deduction from remainingMillis.
     */
    long lastTickMillis;
    long interval;
    private long hours;
    private long minutes;
    private long seconds;

    private RectF textRect;
    private RectF blockRect;

    /**
     * Every constructor replaces this with INITIALISE. RUN means ticking, FINISH means ended or
     * stopped, and UNKNOW follows a negative start, which also hid the view.
     */
    private COUNT_DOWN_STATE state = COUNT_DOWN_STATE.UNKNOW;

    private WeakHandler<WDCountDownView> handler = new CountDownHandler(this);

    OnFinishListener finishListener;

    public interface OnFinishListener {
        void onFinish();
    }

    public void setFinish(OnFinishListener onFinishListener) {
        this.finishListener = onFinishListener;
    }

    private static class CountDownHandler extends WeakHandler<WDCountDownView> {

        public CountDownHandler(WDCountDownView referenceObj) {
            super(referenceObj);
        }

        @Override
        public void handleMessage(Message msg) {
            // Any other message code, a null owner or a missing listener makes this do nothing.
            if (msg.what == FINISH_MESSAGE && getOwner() != null && getOwner().finishListener != null) {
                getOwner().finishListener.onFinish();
            }

        }
    }


    enum COUNT_DOWN_STATE {
        INITIALISE,
        RUN,
        FINISH,
        UNKNOW
    }

    public WDCountDownView(Context context) {
        super(context);
        initPaints();
    }

    public WDCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public WDCountDownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        state = COUNT_DOWN_STATE.INITIALISE;
        textSize = getTextSize();
        // Blocks are 1.3 times the text size, rounded; 30px text gives 39px blocks.
        blockHeight = Math.round(textSize * 13 / 10);
        // getPaint returns the TextView's own paint, so these settings change that paint as well.
        textPaint = getPaint();
        textPaint.setColor(Color.WHITE);
        digitWidthF = textPaint.measureText(DIGITS[0]);
        digitWidth = Math.round(digitWidthF);
        // Each colon gets a cell twice the colon glyph's width, and the colon is centered in it.
        colonWidth = Math.round(textPaint.measureText(SEPARATOR) * 2);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float textHeight = metrics.bottom - metrics.top;
        // Centers the font's top-to-bottom box in the block. With block 39, top -30 and bottom 8,
        // the box is 38 high and the baseline is round(39 - 0.5 - 8) = 31.
        textBaseline = Math.round(blockHeight - (blockHeight - textHeight) / 2 - metrics.bottom);
        // Centered alignment makes each drawText x the center of its digit cell.
        textPaint.setTextAlign(Paint.Align.CENTER);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Despite its name, this paint draws only the colon separators.
        backgroundPaint.setColor(Color.parseColor("#ff000000"));
        backgroundPaint.setTextSize(getTextSize());
        backgroundPaint.setTypeface(Typeface.DEFAULT_BOLD);
        backgroundPaint.setTextAlign(Paint.Align.CENTER);


        textRect = new RectF();
        blockRect = new RectF();

        blockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blockPaint.setColor(Color.parseColor("#FF6764"));
        blockPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs are overridden: width is always 11 digit widths and height one block.
        // The drawing itself spans 6 digit widths, two colon cells and 18px of block padding.
        setMeasuredDimension(digitWidth * 11, blockHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        baselineOffset = getHeight() - getBaseline();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (remainingMillis >= 0) {

            // Example: 3,723,500ms is 3723 seconds. That gives 3 seconds, 62 % 60 = 2 minutes and
            // 1 hour, drawn as 01:02:03.
            seconds = (remainingMillis / MILLIS_PER_SECOND) % SECONDS_PER_MINUTE;
            minutes = (remainingMillis / MILLIS_PER_SECOND / SECONDS_PER_MINUTE) % MINUTES_PER_HOUR;
            hours = (remainingMillis / MILLIS_PER_SECOND / SECONDS_PER_MINUTE / MINUTES_PER_HOUR);

            //hours, [0-99]
            if (hours > 99) {
                // Hours are clamped so that they fit in two digit cells.
                hours = 99;
            }

            //hours
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // The float-coordinate drawRoundRect overload exists only from API 21, so older
                // devices go through the RectF. Each block is two digit cells plus 3px of padding
                // on each side, with a 3px corner radius.
                blockRect.set(0, 0, digitWidth * 2 + 6, blockHeight);
                canvas.drawRoundRect(blockRect, 3, 3, blockPaint);
            } else {
                canvas.drawRoundRect(0, 0, digitWidth * 2 + 6, blockHeight, 3, 3, blockPaint);
            }

            textRect.set(3, 0, digitWidth, blockHeight + baselineOffset);
            canvas.drawText(tensDigit(hours), textRect.left + digitWidth / 2, textBaseline, textPaint);
            textRect.left += digitWidth;
            textRect.set(textRect.left, 0, textRect.left + digitWidth, blockHeight + baselineOffset);
            canvas.drawText(onesDigit(hours), textRect.left + digitWidth / 2, textBaseline, textPaint);
            // Steps past the ones cell and the block's 3px right padding to the start of the
            // colon's cell.
            textRect.left += digitWidth * 1 + 3;
            canvas.drawText(SEPARATOR, textRect.left + colonWidth / 2, textBaseline, backgroundPaint);
            textRect.left += colonWidth;
            //minute
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                blockRect.set(textRect.left, 0, textRect.left + digitWidth * 2 + 6, blockHeight);
                canvas.drawRoundRect(blockRect, 3, 3, blockPaint);
            } else {
                canvas.drawRoundRect(textRect.left, 0, textRect.left + digitWidth * 2 + 6, blockHeight, 3, 3, blockPaint);
            }
            textRect.left += 3;
            textRect.set(textRect.left, 0, textRect.left + digitWidth, blockHeight + baselineOffset);
            canvas.drawText(tensDigit(minutes), textRect.left + digitWidth / 2, textBaseline, textPaint);
            textRect.left += digitWidth;
            textRect.set(textRect.left, 0, textRect.left + digitWidth, blockHeight + baselineOffset);
            canvas.drawText(onesDigit(minutes), textRect.left + digitWidth / 2, textBaseline, textPaint);
            textRect.left += digitWidth * 1 + 3;
            canvas.drawText(SEPARATOR, textRect.left + colonWidth / 2, textBaseline, backgroundPaint);

            textRect.left += colonWidth;

            //second
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                blockRect.set(textRect.left, 0, textRect.left + digitWidth * 2 + 6, blockHeight);
                canvas.drawRoundRect(blockRect, 3, 3, blockPaint);
            } else {
                canvas.drawRoundRect(textRect.left, 0, textRect.left + digitWidth * 2 + 6, blockHeight, 3, 3, blockPaint);
            }
            textRect.left += 3;
            textRect.set(textRect.left, 0, textRect.left + digitWidth, blockHeight + baselineOffset);
            canvas.drawText(tensDigit(seconds), textRect.left + digitWidth / 2, textBaseline, textPaint);
            textRect.left += digitWidth;
            textRect.set(textRect.left, 0, textRect.left + digitWidth, blockHeight + baselineOffset);
            canvas.drawText(onesDigit(seconds), textRect.left + digitWidth / 2, textBaseline, textPaint);
            // Outside RUN the current value is drawn and nothing is scheduled, so an unstarted or
            // stopped countdown stays still.
            if (state != COUNT_DOWN_STATE.RUN) {
                return;
            }
            // Deducting the measured elapsed time keeps the count right even when redraws arrive
            // late or are skipped.
            remainingMillis -= System.currentTimeMillis() - lastTickMillis;
            lastTickMillis = System.currentTimeMillis();
            if (remainingMillis <= 0) {
                state = COUNT_DOWN_STATE.FINISH;

                // The frame just drawn still showed the value from before this deduction. The
                // listener is reached through the handler message rather than called from onDraw.
                handler.sendEmptyMessage(FINISH_MESSAGE);
            } else {
                // Redrawing every 500ms shows each new second within half a second of its start.
                postInvalidateDelayed(500);
            }
        }
    }

    /**
     * Inputs here are at most 99, so the tens index stays within DIGITS; 47 gives "4" here and "7"
     * from onesDigit.
     */
    private String tensDigit(long value) {
        if (value < 10) {
            return DIGITS[0];
        } else {
            int tens = (int) (value / 10);
            return (tens >= 0 && tens < DIGITS.length) ? DIGITS[tens] : "0";
        }
    }

    private String onesDigit(long value) {
        if (value < 10) {
            int ones = (int) value;
            return (ones >= 0 && ones < DIGITS.length) ? DIGITS[ones] : "0";
        } else {
            int ones = (int) (value % 10);
            return (ones >= 0 && ones < DIGITS.length) ? DIGITS[ones] : "0";
        }
    }

    public void startUntil(Date date) {
        Date now = new Date();
        // A date in the past gives a negative span, which hides the view.
        long startInMillis = date.getTime() - now.getTime();
        startTimer(startInMillis, DEFAULT_INTERVAL_MS);
    }

    /**
     * @param milliseconds must not be negative, otherwise the view is hidden
     */
    public void startCountDown(long milliseconds) {
        startTimer(milliseconds, DEFAULT_INTERVAL_MS);
    }

    private void startTimer(long startInMillis, long interval) {
        // UNKNOW here means an earlier negative start hid the view, and only that case is made
        // visible again.
        boolean hiddenByStart = state == COUNT_DOWN_STATE.UNKNOW;
        // Values are reset first, so a rejected start leaves no leftover time.
        remainingMillis = 0;
        this.interval = 0;
        state = COUNT_DOWN_STATE.INITIALISE;
        if (startInMillis >= 0) {
            lastTickMillis = System.currentTimeMillis();
            this.interval = interval;
            remainingMillis = startInMillis;
            state = COUNT_DOWN_STATE.RUN;
            if (hiddenByStart) {
                setVisibility(VISIBLE);
            }

            // postInvalidate may be called from any thread; it starts the redraw loop driven by
            // onDraw.
            postInvalidate();
        } else {
            state = COUNT_DOWN_STATE.UNKNOW;
            setVisibility(GONE);
        }
    }

    public void stop() {
        // Ends ticking without sending FINISH_MESSAGE. A redraw that is already posted shows
        // 00:00:00 and schedules no more.
        lastTickMillis = 0;
        remainingMillis = 0;
        state = COUNT_DOWN_STATE.FINISH;
    }
    public void setTimeColor(int resColor){
        // The value goes straight to Paint.setColor, so it must be a color int, not a resource id.
        // None of these setters invalidate, so changes appear on the next draw.
        blockPaint.setColor(resColor);
    }
    public void setPaintColor(int color){
        textPaint.setColor(color);
    }
    public void applyBoldText(){
        // Digit widths were measured with the earlier typeface and are not measured again.
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    }

    public void setBackgroudPaintColor(int color){
        backgroundPaint.setColor(color);
    }

    public boolean isFinished() {
        return state == COUNT_DOWN_STATE.FINISH;
    }

    public boolean isRunning() {
        return state == COUNT_DOWN_STATE.RUN;
    }
}
