/*
 * A TextView that, while running, paints a two-digit HH:MM:SS countdown in place of its text, with
 * each pair on a rounded coloured box and colons between them. startCountDown sets remainingMillis
 * and the RUN state. Each running onDraw paints, subtracts the wall time since lastTickMillis and
 * schedules another draw 500 ms later. When the time runs out it sets FINISH and sends MSG_FINISH
 * to a handler that calls finishListener. In any other state it draws as a plain TextView, and
 * initPaints derives all sizes from the text size at construction.
 */
package com.fenvolin.qualator.buyer.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.WeakUiHandler;

import java.util.Date;

public class CountDownTimeTextView extends TextView {
    /**
     * Passed as precision by both startCountDown overloads; onDraw redraws on its own fixed 500 ms
     * delay.
     */
    public static final int DEFAULT_PRECISION = 999;
    public static final int MSG_FINISH = 0x1;
    private final static int MILLIS_PER_SECOND = 1000;
    private final static int SECONDS_PER_MINUTE = 60;
    private final static int MINUTES_PER_HOUR = 60;

    /** Time to stop */
    long remainingMillis;
    /** Last calculation time to stop */
    long lastTickMillis;
    /** Refresh precision */
    long precision;

    /**
     * Package-private so that the static CountDownHandler can reach it.
     */
    OnFinishListener finishListener;
    private Paint separatorPaint;
    private Paint backgroundPaint;
    private TextPaint digitPaint;
    private RectF digitRect;
    private RectF backgroundRect;
    private float baseTextSize;
    private float digitTextWidth;
    private int boxHeight;
    private int digitWidth;
    private int baselineY;
    private int baselineOffset;
    private long seconds;
    private long minutes;
    private long hours;

    /**
     * Every constructor calls initPaints, which moves this to INITIALISE.
     */
    private COUNT_DOWN_STATE state = COUNT_DOWN_STATE.UNKNOW;

    /**
     * The finish callback is sent as a message through this handler, so the listener runs from
     * handleMessage rather than inside onDraw.
     */
    private WeakUiHandler<CountDownTimeTextView> handler = new CountDownHandler(this);

    public CountDownTimeTextView(Context context) {
        super(context);
        initPaints();
    }

    public CountDownTimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CountDownTimeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @TargetApi(21)
    public CountDownTimeTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaints();
    }

    private static final String[] DIGITS = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};

    /**
     * Only RUN paints the timer. FINISH comes from the count reaching zero or from markFinished,
     * and UNKNOW comes from a start with a non-positive duration.
     */
    enum COUNT_DOWN_STATE {
        INITIALISE,
        RUN,
        FINISH,
        UNKNOW,
    }

    private void initPaints() {

        state = COUNT_DOWN_STATE.INITIALISE;

        // figure text sizes for hrs:mins:secs labels and number digit bounding boxes
        baseTextSize = getTextSize();
        // Each box is a third taller than the text: a 30 px text size gives 40 px.
        boxHeight = Math.round(baseTextSize * 4 / 3);

        // init digit painter
        digitPaint = getPaint();
        // This is the view's own paint, so the white colour and the centre alignment also apply
        // when super.onDraw draws ordinary text.
        digitPaint.setColor(Color.WHITE);
        digitTextWidth = digitPaint.measureText(DIGITS[0]);
        digitWidth = Math.round(digitTextWidth);

        // compute text y offset for vertically center text within bounding box
        Paint.FontMetrics fontMetrics = digitPaint.getFontMetrics();
        float digitDescent = fontMetrics.bottom;
        float digitHeight = fontMetrics.bottom - fontMetrics.top;
        // Centres the glyphs vertically in the box: boxHeight 40, a top-to-bottom height of 36 and
        // a bottom of 8 give 40 - 2 - 8 = 30 as the baseline y.
        baselineY = Math.round(boxHeight - (boxHeight - digitHeight) / 2 - digitDescent);
        // center text horizontally within the bounding box
        digitPaint.setTextAlign(Paint.Align.CENTER);

        // init label painter
        separatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        separatorPaint.setColor(getResources().getColor(R.color.wdb_gray20));
        separatorPaint.setTextSize(getTextSize());
        separatorPaint.setTypeface(Typeface.DEFAULT_BOLD);
        separatorPaint.setTextAlign(Paint.Align.CENTER);

        // init rects
        digitRect = new RectF();
        backgroundRect = new RectF();
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(getResources().getColor(R.color.commodity_detail_timer_red));
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measured size ignores the text and the measure specs: eleven digit widths wide and
        // one box high, so a 10 px digit gives a width of 110.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // text height + padding
        int width = digitWidth * 11;
        int height = boxHeight;

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Distance from the text baseline to the bottom; it only extends the bottom of digitRect.
        baselineOffset = getHeight() - getBaseline();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isRunning() && remainingMillis >= 0) {

            // Splits the remaining time: 3,725,000 ms is 3725 s, giving 5 s, 62 min mod 60 = 2 and
            // 1 h, which is drawn as 01:02:05. Hours above 99 show as 99 because only two digits
            // fit.
            seconds = remainingMillis / MILLIS_PER_SECOND;
            seconds = seconds % SECONDS_PER_MINUTE;
            minutes = remainingMillis / MILLIS_PER_SECOND / SECONDS_PER_MINUTE % MINUTES_PER_HOUR;
            hours = remainingMillis / MILLIS_PER_SECOND / SECONDS_PER_MINUTE / MINUTES_PER_HOUR;
            if (hours > 99) {
                hours = 99;
            }
            // Each box is two digit widths plus a 4 px margin on each side, with 6 px corner
            // radii.
            int margins = 4;
            // The drawRoundRect overload that takes float coordinates exists only from API 21, so
            // older devices go through backgroundRect.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                backgroundRect.set(0, 0, digitWidth * 2 + margins * 2, boxHeight);
                canvas.drawRoundRect(backgroundRect, 6, 6, backgroundPaint);
            } else {
                canvas.drawRoundRect(0, 0, digitWidth * 2 + margins * 2, boxHeight, 6, 6, backgroundPaint);
            }

            // digitRect.left walks across the row. With a 10 px digit, the hour digits are centred
            // at 9 and 19 and the colon at 32. The minute box starts at 42 with digits at 51 and
            // 61, and the seconds box starts at 84 with digits at 93 and 103.
            digitRect.set(margins, 0, digitWidth, boxHeight + baselineOffset);
            canvas.drawText(tensDigit(hours), digitRect.left + digitWidth / 2, baselineY, digitPaint);
            digitRect.left += digitWidth;
            digitRect.set(digitRect.left, 0, digitRect.left + digitWidth, boxHeight + baselineOffset);
            canvas.drawText(unitsDigit(hours), digitRect.left + digitWidth / 2, baselineY, digitPaint);

            digitRect.left += digitWidth * 2 - 2;
            canvas.drawText(":", digitRect.left, baselineY, separatorPaint);

            digitRect.left += digitWidth;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                backgroundRect.set(digitRect.left, 0, digitRect.left + digitWidth * 2 + margins * 2, boxHeight);
                canvas.drawRoundRect(backgroundRect, 6, 6, backgroundPaint);
            } else {
                canvas.drawRoundRect(digitRect.left, 0, digitRect.left + digitWidth * 2 + margins * 2, boxHeight, 6, 6, backgroundPaint);
            }

            digitRect.set(digitRect.left + margins, 0, digitRect.left + digitWidth, boxHeight + baselineOffset);
            canvas.drawText(tensDigit(minutes), digitRect.left + digitWidth / 2, baselineY, digitPaint);
            digitRect.left += digitWidth;
            digitRect.set(digitRect.left, 0, digitRect.left + digitWidth, boxHeight + baselineOffset);
            canvas.drawText(unitsDigit(minutes), digitRect.left + digitWidth / 2, baselineY, digitPaint);

            digitRect.left += digitWidth * 2 - 2;
            canvas.drawText(":", digitRect.left, baselineY, separatorPaint);

            digitRect.left += digitWidth;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                backgroundRect.set(digitRect.left, 0, digitRect.left + digitWidth * 2 + margins * 2, boxHeight);
                canvas.drawRoundRect(backgroundRect, 6, 6, backgroundPaint);
            } else {
                canvas.drawRoundRect(digitRect.left, 0, digitRect.left + digitWidth * 2 + margins * 2, boxHeight, 6, 6, backgroundPaint);
            }

            digitRect.set(digitRect.left + margins, 0, digitRect.left + digitWidth, boxHeight + baselineOffset);
            canvas.drawText(tensDigit(seconds), digitRect.left + digitWidth / 2, baselineY, digitPaint);
            digitRect.left += digitWidth;
            digitRect.set(digitRect.left, 0, digitRect.left + digitWidth, boxHeight + baselineOffset);
            canvas.drawText(unitsDigit(seconds), digitRect.left + digitWidth / 2, baselineY, digitPaint);

            // Subtracts only the time since the last tick and then moves the tick forward, so each
            // redraw, about 500 ms apart, removes roughly 500 ms.
            remainingMillis -= System.currentTimeMillis() - lastTickMillis;
            lastTickMillis = System.currentTimeMillis();
            // Once the count reaches zero, the state leaves RUN, so no further redraw is scheduled
            // and the next draw falls back to super.onDraw.
            if (remainingMillis <= 0) {
                state = COUNT_DOWN_STATE.FINISH;
                handler.sendEmptyMessage(MSG_FINISH);
            } else {
                postInvalidateDelayed(500); //repaint after 0.5s
            }
        } else {
            super.onDraw(canvas);
        }
    }

    public void startCountDown(Date endDate) {
        Date today = new Date();
        // The duration is measured against the current clock, so an end date that has already
        // passed gives a non-positive value and hides the view.
        long millis = endDate.getTime() - today.getTime();
        startTimer(millis, DEFAULT_PRECISION);
    }

    public void startCountDown(long millis) {
        startTimer(millis, DEFAULT_PRECISION);
    }

    /**
     * Every start resets the state. A positive duration shows the view and runs; a non-positive
     * one sets UNKNOW and hides the view instead of running.
     */
    private void startTimer(long previewInMillis, long precision) {
        // The fields are cleared first, so a start with a non-positive duration leaves no earlier
        // remaining time.
        this.remainingMillis = 0;
        this.precision = 0;
        state = COUNT_DOWN_STATE.INITIALISE;
        if (previewInMillis > 0) {
            lastTickMillis = System.currentTimeMillis();
            this.precision = precision;
            this.remainingMillis = previewInMillis;
            state = COUNT_DOWN_STATE.RUN;
            setVisibility(View.VISIBLE);
            postInvalidate();// repaint
        } else {
            state = COUNT_DOWN_STATE.UNKNOW;
            setVisibility(View.GONE);
        }
    }


    /**
     * Stops the count without calling finishListener and without redrawing; a draw that onDraw has
     * already scheduled then paints the plain TextView content.
     */
    public void markFinished() {
        lastTickMillis = 0;
        remainingMillis = 0;
        state = COUNT_DOWN_STATE.FINISH;
    }

    /**
     * Changes the box colour, which shows on the next draw.
     */
    public void setTimeColor(int color) {
        backgroundPaint.setColor(color);
    }

    public boolean isFinished() {
        return state == COUNT_DOWN_STATE.FINISH;
    }


    public boolean isRunning() {
        return state == COUNT_DOWN_STATE.RUN;
    }

    public void setFinish(OnFinishListener finish) {
        this.finishListener = finish;
    }

    /**
     * Values under 10 give "0"; otherwise this returns the tens digit, e.g. 47 gives "4". Values
     * of 100 or more also give "0", which the 99-hour cap keeps out.
     */
    private String tensDigit(long value) {
        String result = "0";
        if (value < 10) {
            result = DIGITS[0];
        } else {
            int digit = (int) (value / 10);
            if (digit >= 0 && digit < DIGITS.length) {
                result = DIGITS[digit];
            }
        }
        return result;
    }

    /**
     * Last digit of the value, e.g. 47 gives "7" and 5 gives "5"; a negative value gives "0".
     */
    private String unitsDigit(long value) {
        String result = "0";
        if (value < 10) {
            int index = (int) value;
            if (index >= 0 && index < DIGITS.length) {
                result = DIGITS[index];
            }
        } else {
            int digit = (int) (value % 10);
            if (digit >= 0 && digit < DIGITS.length) {
                result = DIGITS[digit];
            }
        }
        return result;
    }

    private static class CountDownHandler extends WeakUiHandler<CountDownTimeTextView> {

        public CountDownHandler(CountDownTimeTextView instance) {
            super(instance);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FINISH:
                    // getClassInstance can return null, so the listener is called only while the
                    // instance is still available.
                    if (getClassInstance() != null) {
                        if (getClassInstance().finishListener != null) {
                            getClassInstance().finishListener.onFinish();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
