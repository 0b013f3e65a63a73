/*
 * Draws an hours:minutes:seconds countdown itself instead of showing text, with each group of
 * digits on a rounded box and colons between the boxes. startCountDown or startCountDownTo stores
 * the remaining time and the current wall-clock time, then requests a draw. Each onDraw paints the
 * digits, subtracts the wall time that has passed since the previous draw, and either schedules
 * another draw in 500 ms or posts MSG_FINISH so FinishHandler can call the OnFinishListener.
 * initPaints measures digit and colon sizes once, from the text size at construction, and
 * onMeasure and onDraw both rely on those sizes.
 */
package com.jalnelix.android.wdb.goods.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.goods.util.WeakViewHandler;

import java.util.Date;

public class CountDownTimeInPromotionTextView extends AppCompatTextView {

    /**
     * remainingMillis is reduced on every draw by the wall time elapsed since lastTickTime.
     * lastTickTime is the time of the last start or draw, or 0 after finishNow.
     */
    long remainingMillis,lastTickTime,period;
    /**
     * Recomputed from remainingMillis in both onMeasure and onDraw.
     */
    private long hours,minutes,seconds;
    public static final int MILLIS_PER_SECOND = 1000;
    public static final int SECONDS_PER_MINUTE = 60;
    public static final int MINUTES_PER_HOUR = 60;
    public static final int DEFAULT_PERIOD = 999;
    private static final String SEPARATOR = ":";

    private WeakViewHandler<CountDownTimeInPromotionTextView> handler = new FinishHandler(this);
    private static final String[] DIGITS = { "0", "1", "2", "3", "4",
            "5", "6", "7", "8", "9" };
    /**
     * Set to INITIALISE by initPaints during construction, so UNKNOW later only means a start with
     * negative time.
     */
    private COUNT_DOWN_STATE state = COUNT_DOWN_STATE.UNKNOW;

    private TextPaint textPaint;
    /**
     * digitHeight is the measured view height and the height of every box; digitWidth is the
     * advance for one digit cell.
     */
    private int digitHeight, digitWidth ,colonWidth,bottomOffset,textBaseline;
    private float originalTextSize, digitWidthF;
    private int padding;
    private RectF digitRect,tempRect;
    public static final int MSG_FINISH = 1;

    OnFinishListener finishListener;
    private Paint rectBgPaint,separatorPaint;

    public interface  OnFinishListener {
        void onFinish();
    }

    public CountDownTimeInPromotionTextView(Context context) {
        super(context);
        initPaints();
    }

    public CountDownTimeInPromotionTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CountDownTimeInPromotionTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initPaints();
    }

    private void initPaints(){

        // Five dp of padding, split in half on each side of a box's digits.
        padding = AppUtil.DensityUtil.dip2px(getContext(), 5.0F);

        state = COUNT_DOWN_STATE.INITIALISE;
        originalTextSize = this.getTextSize();
        this.textPaint = this.getPaint();
        textPaint.setColor(Color.parseColor("#FF1F50"));
        this.digitWidthF = textPaint.measureText(DIGITS[0]);
        // Box height is two digit widths plus padding; for example, a '0' of 20 px and padding of
        // 10 px give 50 px.
        this.digitHeight = 2*Math.round(this.digitWidthF) + padding;
        this.digitWidth = Math.round(this.digitWidthF) ;
        // Twenty extra pixels give each colon room on both sides.
        this.colonWidth = Math.round(textPaint.measureText(SEPARATOR)+20);

        Paint.FontMetrics fm = this.textPaint.getFontMetrics();
        float textWithSpace = fm.bottom - fm.top  ;
        // Centres the font's top-to-bottom box inside digitHeight; with height 50, top -30 and
        // bottom 8, the box is 38 and the baseline is 50 - 6 - 8 = 36.
        textBaseline = Math.round(this.digitHeight - (this.digitHeight - textWithSpace) / 2 - (fm.bottom));
        // Centre alignment means every x passed to drawText below is the centre of a cell.
        textPaint.setTextAlign(Paint.Align.CENTER);

        separatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        separatorPaint.setColor(Color.parseColor("#ffffff"));
        separatorPaint.setTextSize(this.getTextSize());
        separatorPaint.setTypeface(Typeface.DEFAULT_BOLD);
        separatorPaint.setTextAlign(Paint.Align.CENTER);

        this.digitRect = new RectF();
        this.tempRect = new RectF();

        rectBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectBgPaint.setColor(Color.parseColor("#FFFFFF"));
        rectBgPaint.setStyle(Paint.Style.FILL);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // With negative time, the size chosen by the superclass is kept.
        if (this.remainingMillis < 0)
            return;

        // For example, 3,725,000 ms is 3725 s, which gives 1 hour, 2 minutes and 5 seconds.
        this.seconds =  (this.remainingMillis / MILLIS_PER_SECOND) % SECONDS_PER_MINUTE;
        this.minutes = (this.remainingMillis / MILLIS_PER_SECOND) / SECONDS_PER_MINUTE % MINUTES_PER_HOUR;
        this.hours = ((this.remainingMillis / MILLIS_PER_SECOND) / SECONDS_PER_MINUTE) / MINUTES_PER_HOUR;

        // hour digits plus four minute/second digits, two colons and three box paddings
        int totalWidth = 0;
        int countHours = 0;
        // Width grows with the hour digit count; digitWidth 20, colonWidth 30 and padding 10 give
        // 20*6 + 60 + 30 = 210 px for two hour digits.
        if (hours >= 0 && hours < 100) {
            countHours = 2;
            totalWidth = digitWidth * (4 + countHours) + colonWidth * 2 + padding + padding + padding;
        } else if (hours < 1000) {
            countHours = 3;
            totalWidth = digitWidth * (4 + countHours) + colonWidth * 2 + padding + padding + padding;
        } else {
            countHours = 4;
            totalWidth = digitWidth * (4 + countHours) + colonWidth * 2 + padding + padding + padding;
        }

        // Height is always digitHeight, whatever the measure spec asks for.
        setMeasuredDimension(totalWidth, digitHeight);
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        bottomOffset = getHeight()-getBaseline();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // A countdown that has overrun still draws as all zeros.
        if (remainingMillis < 0) {
            remainingMillis = 0;
        }

        this.seconds =  (this.remainingMillis / MILLIS_PER_SECOND) % SECONDS_PER_MINUTE;
        this.minutes = (this.remainingMillis / MILLIS_PER_SECOND) / SECONDS_PER_MINUTE % MINUTES_PER_HOUR;
        this.hours = ((this.remainingMillis / MILLIS_PER_SECOND) / SECONDS_PER_MINUTE) / MINUTES_PER_HOUR;

        // Capping at 9999 keeps the hours to four digits at most, matching the widest measured
        // layout.
        if(this.hours > 9999){
            this.hours = 9999;
        }

        int countHours = 0;
        if (hours >= 0 && hours < 100) {
            countHours = 2;
        } else if (hours < 1000) {
            countHours = 3;
        } else {
            countHours = 4;
        }

        // The float-coordinate drawRoundRect overload exists only from API 21, so older devices go
        // through tempRect.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            // The hours box spans every hour digit plus one padding, with 6 px corners.
            tempRect.set(0,0,countHours*digitWidth+padding,digitHeight);
            canvas.drawRoundRect(tempRect,6,6, rectBgPaint);
        } else {
            canvas.drawRoundRect(0,0,countHours*digitWidth+padding,digitHeight, 6, 6, rectBgPaint);
        }

        // digitRect.left is the cursor for the next digit cell; each digit is centred at left +
        // digitWidth/2 and the cursor then advances one cell.
        digitRect.set(padding/2, 0, digitWidth, digitHeight+bottomOffset);
        if(countHours == 4){
            // Hours are at most 9999 here, so hours/1000 is a single digit.
            canvas.drawText(String.valueOf(hours/1000), digitRect.left + digitWidth/2, textBaseline, textPaint);
            digitRect.left = digitRect.left + digitWidth;
            digitRect.set(digitRect.left,0,digitRect.left+digitWidth,digitHeight+bottomOffset);
        }

        if(countHours >= 3) {
            String hundredHourDigit = String.valueOf(hours/100%10);
            canvas.drawText(hundredHourDigit, digitRect.left + digitWidth/2, textBaseline, textPaint);
            digitRect.left = digitRect.left + digitWidth;
            digitRect.set(digitRect.left,0,digitRect.left+digitWidth,digitHeight+bottomOffset);
        }

        String tensHourDigit = String.valueOf(hours %100/10);
        canvas.drawText(tensHourDigit, digitRect.left + digitWidth/2, textBaseline, textPaint);
        digitRect.left = digitRect.left + digitWidth;
        digitRect.set(digitRect.left,0,digitRect.left+digitWidth,digitHeight+bottomOffset);

        String oneHourDigit = String.valueOf(hours%10);
        canvas.drawText(oneHourDigit, digitRect.left + digitWidth/2, textBaseline, textPaint);
        // Skips the box's trailing half padding, so the colon cell starts right after the box.
        digitRect.left = digitRect.left + digitWidth + padding/2;

        canvas.drawText(SEPARATOR, digitRect.left + colonWidth/2, textBaseline, separatorPaint);
        digitRect.left = digitRect.left + colonWidth;

        // Minutes and seconds boxes always hold exactly two digits plus padding.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            tempRect.set(digitRect.left, 0,digitRect.left + digitWidth*2+padding,digitHeight);
            canvas.drawRoundRect(tempRect,6,6, rectBgPaint);
        } else {
            canvas.drawRoundRect(digitRect.left, 0,digitRect.left + digitWidth*2+padding,digitHeight, 6, 6, rectBgPaint);
        }

        digitRect.left = digitRect.left + padding/2;
        digitRect.set(digitRect.left, 0, digitRect.left+digitWidth, digitHeight+bottomOffset);
        // Minutes and seconds are 0 to 59, so the tens digit is "0" to "5".
        canvas.drawText(tensDigit(minutes), digitRect.left + digitWidth/2, textBaseline, textPaint);
        digitRect.left = digitRect.left + digitWidth;
        digitRect.set(digitRect.left,0,digitRect.left+digitWidth,digitHeight+bottomOffset);
        canvas.drawText(onesDigit(minutes), digitRect.left + digitWidth/2, textBaseline, textPaint);

        digitRect.left = digitRect.left + digitWidth + padding/2;
        canvas.drawText(SEPARATOR, digitRect.left + colonWidth/2, textBaseline, separatorPaint);
        digitRect.left = digitRect.left + colonWidth;

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            tempRect.set(digitRect.left, 0,digitRect.left + digitWidth*2+padding,digitHeight);
            canvas.drawRoundRect(tempRect,6,6, rectBgPaint);
        } else {
            canvas.drawRoundRect(digitRect.left, 0,digitRect.left + digitWidth*2+padding,digitHeight, 6, 6, rectBgPaint);
        }


        digitRect.left = digitRect.left + padding/2;
        digitRect.set(digitRect.left, 0, digitRect.left+digitWidth, digitHeight+bottomOffset);
        canvas.drawText(tensDigit(seconds), digitRect.left + digitWidth/2, textBaseline, textPaint);
        digitRect.left = digitRect.left + digitWidth;
        digitRect.set(digitRect.left,0,digitRect.left+digitWidth,digitHeight+bottomOffset);
        canvas.drawText(onesDigit(seconds), digitRect.left + digitWidth/2, textBaseline, textPaint);


        // Read before state changes below. This is false only when an earlier draw has already
        // finished and stamped lastTickTime, so MSG_FINISH is sent once, while a draw after
        // finishNow (lastTickTime 0) still sends it.
        boolean finishPending = this.state != COUNT_DOWN_STATE.FINISH || this.lastTickTime == 0;
        // Subtracting real elapsed time keeps the count from drifting when draws arrive late; for
        // example, 10,000 ms with the last tick 600 ms ago leaves 9,400 ms.
        this.remainingMillis = this.remainingMillis
                - (System.currentTimeMillis() - this.lastTickTime);
        this.lastTickTime = System.currentTimeMillis();

        // Once time is up no further draw is scheduled, so the redraw loop stops.
        if (remainingMillis <= 0){
            this.state = COUNT_DOWN_STATE.FINISH;

            if (finishPending)
                handler.sendEmptyMessage(MSG_FINISH);
        }else
            this.postInvalidateDelayed(500);
    }

    /**
     * A target in the past gives a negative duration, which startTimer turns into the UNKNOW state
     * without drawing.
     */
    public void startCountDownTo(Date startCountDownDate) {
        Date now = new Date();

        long remainingMillis = startCountDownDate.getTime() - now.getTime();

        startTimer(remainingMillis, DEFAULT_PERIOD);
    }

    public void startCountDown(long remainingMillis) {

        startTimer(remainingMillis, DEFAULT_PERIOD);
    }

    private void startTimer(long remainingMillis, long period) {
        // Fields are cleared first so that a rejected negative duration leaves remaining time and
        // period at zero.
        this.remainingMillis = 0;
        this.period = 0;
        this.state = COUNT_DOWN_STATE.INITIALISE;

        if (remainingMillis >= 0) {
            this.lastTickTime = System.currentTimeMillis();
            this.period = period;
            this.remainingMillis = remainingMillis;
            this.state = COUNT_DOWN_STATE.RUN;

            // postInvalidate can be called from any thread; the resulting onDraw starts the redraw
            // loop.
            this.postInvalidate();
        }else{
            // In this state isRunning and isFinished both return false.
            this.state = COUNT_DOWN_STATE.UNKNOW;
        }
    }

    public void finishNow() {

        // A zero lastTickTime makes the next onDraw still deliver MSG_FINISH once; this method
        // requests no redraw itself.
        this.lastTickTime = 0;
        this.remainingMillis = 0;
        this.state = COUNT_DOWN_STATE.FINISH;
    }

    public void setRectBgColor(int color){
        rectBgPaint.setColor(color);
    }

    public void setPaintColor(int color) {
       textPaint.setColor(color);
    }

    /**
     * Sets the colour of the colon paint.
     */
    public void setBackgroudPaintColor(int color) {
       separatorPaint.setColor(color);
    }

    public boolean isFinished() {
        return this.state == COUNT_DOWN_STATE.FINISH;
    }

    public boolean isRunning() {
        return this.state == COUNT_DOWN_STATE.RUN;
    }

    public void setFinish(OnFinishListener ofl) {
        this.finishListener = ofl;
    }

    /**
     * Runs the finish callback on the handler's thread, and only when getView() returns a view
     * that has a listener set.
     */
    private static class FinishHandler extends WeakViewHandler<CountDownTimeInPromotionTextView> {
        public FinishHandler(CountDownTimeInPromotionTextView top) {
            super(top);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FINISH:
                    if (getView() != null && getView().finishListener != null) {
                        getView().finishListener.onFinish();
                    }
                    break;
            }
        }

    }

    /**
     * Returns the tens digit of a two-digit value, so 47 gives "4"; values under 10, or values
     * whose tens fall outside DIGITS, give "0".
     */
    private String tensDigit(long remainder) {
        if (remainder < 10)
            return DIGITS[0];

        int tens = (int) (remainder / 10);
        return (tens >= 0 && tens < DIGITS.length) ? DIGITS[tens] : "0";
    }

    /**
     * Returns the last digit, so 47 gives "7"; a negative remainder gives "0".
     */
    private String onesDigit(long remainder) {
        if (remainder < 10)
            return ((int) remainder >= 0 && (int) remainder < DIGITS.length) ? DIGITS[(int) remainder]
                    : "0";

        int ones = (int) (remainder % 10);
        return (ones >= 0 && ones < DIGITS.length) ? DIGITS[ones] : "0";
    }



    /**
     * INITIALISE after construction or a reset, RUN after a valid start, FINISH after expiry or
     * finishNow, UNKNOW before construction and after a negative start.
     */
    enum COUNT_DOWN_STATE {
        INITIALISE, RUN, FINISH, UNKNOW;
    }
}
