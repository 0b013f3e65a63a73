/*
 * Displays a styled countdown made of a bold prefix, a suffix and a remaining-time string.
 * startCountDown takes an end time in epoch seconds, shows the time left and starts a timer that
 * ticks every 100 ms and works out the remaining time from the system clock. setPrefixSuffixText
 * instead shows a time the caller formatted, once. setPurpleVStyle switches colours and size, and
 * in that style the spaces after the prefix and suffix are narrowed to 6 dp.
 */
package com.jalnelix.transaction.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalnelix.android.wdb.business.common.span.WdStyleSpan;
import com.jalnelix.transaction.util.FlagUtil;

import java.lang.ref.WeakReference;

/**
 * 倒计时
 */
public class TransactionCountDownTextView extends AppCompatTextView {
    /**
     * Holds the view weakly; each tick works out the time left from endTime and the clock rather
     * than from millisUntilFinished, so timer delays do not build up in the display.
     */
    class WeakCountDownTimer extends CountDownTimer {
        private WeakReference<TransactionCountDownTextView> viewRef;

        public WeakCountDownTimer(long millisInFuture, long countDownInterval, TransactionCountDownTextView view) {
            super(millisInFuture, countDownInterval);
            viewRef = new WeakReference<>(view);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (viewRef != null && viewRef.get() != null) {
                long leftTime = endTime * 1000 - System.currentTimeMillis();
                viewRef.get().showRemainingTime(leftTime + 100);
            }
        }

        @Override
        public void onFinish() {
            if (viewRef != null && viewRef.get() != null) {
                // Makes the last frame show zero, as "0.0秒".
                viewRef.get().showRemainingTime(0);
            }
        }
    }

    /**
     * Prefix and suffix with their trailing spaces, reused on every redraw; set by startCountDown
     * or setPrefixSuffixText.
     */
    private String prefixText;
    private String suffixText;
    /**
     * End time in epoch seconds, as passed to startCountDown.
     */
    private long endTime;
    private CountDownTimer countDownTimer;
    private static final int DEFAULT_COLOR = 0xFFF2263F;
    /**
     * Colour of the time part only.
     */
    private int textColor = DEFAULT_COLOR;
    private boolean purpleStyle = false;

    private static final float SMALL_TEXT_SIZE = 11;  // 11sp
    private static final float PURPLE_TEXT_SIZE = 12; // 12sp
    private static final int PURPLE_SUFFIX_COLOR = 0xCC885FFE;
    private static final int PURPLE_TITLE_COLOR = 0xFF885FFE;

    public TransactionCountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Takes effect on the next text built; the purple style colours the prefix and suffix and
     * turns on the space narrowing in applyScaleSpan.
     */
    public void setPurpleVStyle(boolean purple) {
        purpleStyle = purple;
        textColor = purple ? PURPLE_SUFFIX_COLOR : DEFAULT_COLOR;
        setTextSize(TypedValue.COMPLEX_UNIT_SP, purple ? PURPLE_TEXT_SIZE : SMALL_TEXT_SIZE);
    }

    /**
     * Finds the run of spaces that ends at end and scales it horizontally to 6 dp. Two trailing
     * spaces measuring 20 px at density 3 give an 18 px target and a scale of 0.9. Does nothing
     * outside the purple style or when no spaces end the text.
     */
    private void applyScaleSpan(SpannableStringBuilder ssb, int end) {
        if (!purpleStyle || end <= 0) {
            return;
        }
        int start = end;
        while (start > 0 && ssb.charAt(start - 1) == ' ') {
            start--;
        }
        if (start >= end) {
            return;
        }
        float textSize = getPaint().measureText(ssb, start, end);
        if (textSize <= 0) {
            return;
        }
        float targetSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        float scale = targetSize / textSize;
        ssb.setSpan(new ScaleXSpan(scale), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static boolean isEmptyValue(Integer value) {
        return FlagUtil.isEnabled(value);
    }

    /**
     * 开始倒计时
     *
     * @param endTime 秒
     */
    public void startCountDown(String prefix, String suffix, long endTime) {
        this.endTime = endTime;
        // Two spaces follow the prefix and one follows the suffix; these are the runs that
        // applyScaleSpan narrows.
        prefixText = prefix + "  ";
        suffixText = suffix + " ";
        long currentTime = System.currentTimeMillis();
        long leftTime = endTime * 1000 - currentTime;
        this.setVisibility(VISIBLE);
        // An end time that has already passed shows zero and starts no timer.
        if (leftTime <= 0) {
            showRemainingTime(0);
            return;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Draws now, so the text is right before the timer's first tick arrives.
        showRemainingTime(leftTime);
        countDownTimer = new WeakCountDownTimer(leftTime, 100, this);
        countDownTimer.start();
    }

    public void setPrefixSuffixText(String prefix, String suffix, String formatTime) {
        // An empty prefix or suffix adds no spacing, so there is no space run for applyScaleSpan
        // to scale.
        if (!TextUtils.isEmpty(prefix)) {
            prefixText = prefix + "  ";
        } else {
            prefixText = "";
        }
        if (!TextUtils.isEmpty(suffix)) {
            suffixText = suffix + " ";
        } else {
            suffixText = "";
        }

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(prefixText);
        spannableStringBuilder.setSpan(
                new WdStyleSpan(Typeface.BOLD),
                spannableStringBuilder.length() - prefixText.length(),
                spannableStringBuilder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (purpleStyle && prefixText.length() > 0) {
            spannableStringBuilder.setSpan(
                    new ForegroundColorSpan(PURPLE_TITLE_COLOR),
                    spannableStringBuilder.length() - prefixText.length(),
                    spannableStringBuilder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        applyScaleSpan(spannableStringBuilder, spannableStringBuilder.length());
        spannableStringBuilder.append(suffixText);
        if (purpleStyle && suffixText.length() > 0) {
            spannableStringBuilder.setSpan(
                    new ForegroundColorSpan(PURPLE_SUFFIX_COLOR),
                    spannableStringBuilder.length() - suffixText.length(),
                    spannableStringBuilder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        applyScaleSpan(spannableStringBuilder, spannableStringBuilder.length());

        // Without formatTime, only the prefix and suffix are shown.
        if (!TextUtils.isEmpty(formatTime)) {
            spannableStringBuilder.append(formatTime);
            spannableStringBuilder.setSpan(
                    new ForegroundColorSpan(textColor),
                    spannableStringBuilder.length() - formatTime.length(),
                    spannableStringBuilder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        this.setText(spannableStringBuilder);
    }

    private void showRemainingTime(long leftTime) {
        // Splits milliseconds into days, hours, minutes and seconds with tenths: 90061500 ms gives
        // msec 500 and 90061 s, which yields "1天1小时1分1.5秒", and 0 gives "0.0秒".
        long msec = (leftTime % 1000);
        long tmp = leftTime / 1000;
        String sec = String.format("%.1f", (double) (tmp % 60 + msec / 1000.0));
        tmp /= 60;
        String min = String.valueOf(tmp % 60);
        tmp /= 60;
        String hour = String.valueOf(tmp % 24);
        tmp /= 24;
        String day = String.valueOf(tmp);
        StringBuilder formatTime = new StringBuilder();

        // Zero units are left out, but seconds are always shown.
        if (!"0".equals(day)) {
            formatTime.append(day);
            formatTime.append("天");
        }

        if (!"0".equals(hour)) {
            formatTime.append(hour);
            formatTime.append("小时");
        }

        if (!"0".equals(min)) {
            formatTime.append(min);
            formatTime.append("分");
        }
        formatTime.append(sec);
        formatTime.append("秒");
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(prefixText);
        spannableStringBuilder.setSpan(
                new WdStyleSpan(Typeface.BOLD),
                spannableStringBuilder.length() - prefixText.length(),
                spannableStringBuilder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (purpleStyle) {
            spannableStringBuilder.setSpan(
                    new ForegroundColorSpan(PURPLE_TITLE_COLOR),
                    spannableStringBuilder.length() - prefixText.length(),
                    spannableStringBuilder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        applyScaleSpan(spannableStringBuilder, spannableStringBuilder.length());
        spannableStringBuilder.append(suffixText);
        if (purpleStyle) {
            spannableStringBuilder.setSpan(
                    new ForegroundColorSpan(PURPLE_SUFFIX_COLOR),
                    spannableStringBuilder.length() - suffixText.length(),
                    spannableStringBuilder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        applyScaleSpan(spannableStringBuilder, spannableStringBuilder.length());

        spannableStringBuilder.append(formatTime);
        spannableStringBuilder.setSpan(
                new ForegroundColorSpan(textColor),
                spannableStringBuilder.length() - formatTime.length(),
                spannableStringBuilder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.setText(spannableStringBuilder);
    }
}
