/*
 * Shows a red-packet amount with a live countdown to its expiry, and opens a dialog explaining the
 * red-packet badge when tapped. initViews inflates the layout and builds the dialog title, whose
 * first "红包" gets an outline from the nested RoundBgSpan. setData formats the price, then either
 * grays the whole cell out as expired or starts a CountDownTimer. Each tick steps a digit held in
 * fields and passes it to formatCountDown, which builds the hh:mm:ss text and reports whether a
 * day or more remains. cancelCountDown stops the timer.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalnelix.android.lib.components.dialog.WDBCommonDialog;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.common.util.PriceUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.HomeRedCountDownModel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RedPackageCountDownCell extends LinearLayout {

    /**
     * Holds the running timer, or null. It is replaced on each startCountDown and cleared only by
     * cancelCountDown.
     */
    CountDownTimer countDownTimer;
    TextView countDownText;
    TextView priceText;

    /**
     * secondsDigit is the last digit of the countdown text and cycles 9 down to 0. tickCount
     * counts ticks between its steps. Both are shared with the timer callback.
     */
    int secondsDigit = 9;
    int tickDigit = 9;
    int tickCount = 0;

    public RedPackageCountDownCell(Context context) {
        this(context, null);
    }

    public RedPackageCountDownCell(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedPackageCountDownCell(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
        initViews();
    }

    /**
     * Runs once from the constructor chain, so the views and the click listener exist before
     * setData is called.
     */
    void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_homepage_red_countdown, this);
        ((VIcon) findViewById(R.id.ic_red_package)).setIconData("&#xe70c;");
        ((VIcon) findViewById(R.id.ic_red_package_tip)).setIconData("&#xe771;");

        priceText = findViewById(R.id.tv_red_package);
        countDownText = findViewById(R.id.tv_count_down);

        final SpannableString spannable = new SpannableString("带有 红包 标识的商品，可叠加使用现金红包");
        // Only the first "红包" is wrapped, because find() is called once. If the text had no match,
        // the title would show without the outline.
        Matcher matcher = Pattern.compile("红包").matcher(spannable);
        if (matcher.find()) {
            int begin = matcher.start();
            int end = matcher.end();
            spannable.setSpan(
                new RoundBgSpan(
                    Color.parseColor("#66FF1F50"),
                    Color.parseColor("#FFFF1F50"),
                    AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 10.0F),
                    6),
                begin,
                end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
        // The dialog reuses the spannable built above. It is captured as a final local, so the
        // span is built once per cell, not on every tap.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WDBCommonDialog.Builder builder = new WDBCommonDialog.Builder(getContext());
                builder
                    .title(spannable)
                    .rightButtonText("知道了")
                    .rightButtonTextColorBlue()
                    .onClickListener(new WDBCommonDialog.OnDialogItemClickListener() {
                        @Override
                        public boolean onClick(int whichDialogItem) {
                            return true;
                        }
                    });
                WDBCommonDialog dialog = builder.build();
                dialog.show();
            }
        });
        // The same background that showNormalStyle sets, so a fresh cell looks like a non-expired
        // one.
        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.wdb_homepage_bg_6_ffeef0));
    }

    void showNormalStyle() {
        setBackground(ContextCompat.getDrawable(getContext(), R.drawable.wdb_homepage_bg_6_ffeef0));
        // Setting a layer paint with no color filter removes the grayscale that showExpiredStyle
        // may have applied earlier to this cell.
        setLayerType(View.LAYER_TYPE_HARDWARE, new Paint());
    }

    void showExpiredStyle() {
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 maps every color to gray. Because the filter sits on the view's hardware
        // layer, it grays the background and all child views together.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    /**
     * Expects model.feed to be non-null. The amounts are in hundredths of the displayed unit and
     * are divided by 100 before formatting.
     */
    public void setData(HomeRedCountDownModel model) {
        HomeRedCountDownModel.FeedBean feed = model.feed;
        if (feed.type == 0) {
            // Type 0 shows one fixed amount; any other type shows a min~max range. For example,
            // min 300 and max 800 are passed to PriceUtil as 3.0 and 8.0.
            priceText.setText("¥" + PriceUtil.getPriceString(feed.reduce / 100.));
        } else {
            priceText.setText("¥" + PriceUtil.getPriceString(feed.min / 100.) + "~¥" + PriceUtil.getPriceString(feed.max / 100.));
        }
        // Only a strictly later currentTime counts as expired. When both times are equal, a
        // countdown of 0 ms is started and its onFinish shows the expired state.
        if (feed.currentTime > feed.expireTime) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            showExpiredStyle();
            countDownText.setText("已过期");
        } else {
            showNormalStyle();
            // A 10 ms tick interval, so secondsDigit (one step per 10 ticks) changes about every
            // 100 ms.
            startCountDown(feed.expireTime - feed.currentTime, 10);
        }
    }

    /**
     *
     * @param millisInFuture 毫秒
     * @param countDownInterval 毫秒
     */
    public void startCountDown(long millisInFuture, long countDownInterval) {
        // Cancelling first stops two timers from writing to the same TextView. The digit counters
        // restart from their initial values for the new countdown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            secondsDigit = 9;
            tickDigit = 9;
            tickCount = 0;
        }
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long ms) {
                // 1000 / 100 - 1 is 9, so tickCount runs 0..9 and the tick after that steps
                // secondsDigit down and restarts the count. That is one step per 10 ticks.
                if (tickCount < 1000 / 100 - 1) {
                    tickCount++;
                } else {
                    // Decrements from 9 to 0, then wraps back to 9 on the next step.
                    secondsDigit = secondsDigit > 0 ? secondsDigit - 1 : 9;
                    tickCount = 0;
                }
                tickDigit--;
                Pair<Boolean, String> pair = formatCountDown(ms, secondsDigit);
                // pair.first is true when a day or more remains. In that case the countdown text
                // is hidden rather than updated.
                if (!pair.first) {
                    countDownText.setText("倒计时：" + pair.second);
                    countDownText.setVisibility(View.VISIBLE);
                } else {
                    countDownText.setVisibility(View.GONE);
                }
                // secondsDigit already wraps from 0 to 9 when it steps; tickDigit wraps here after
                // formatting.
                if (secondsDigit < 0) {
                    secondsDigit = 9;
                }
                if (tickDigit < 0) {
                    tickDigit = 9;
                }
            }

            @Override
            public void onFinish() {
                // Runs when the remaining time reaches zero. It applies the same grayscale and
                // label that setData uses for an already-expired feed.
                showExpiredStyle();
                countDownText.setText("已过期");
            }
        };
        countDownTimer.start();
    }

    /**
     * Splits millisInFuture into days, hours, minutes and seconds and returns (day > 0, text). The
     * text is "[dd:]hh:mm:ss:d", where d is tickDigitSecond. For example, 3,725,000 ms is 3725 s,
     * which gives "01:02:05:" plus the digit. Sub-second milliseconds are dropped by the integer
     * division.
     */
    public static Pair<Boolean, String> formatCountDown(long millisInFuture, int tickDigitSecond) {
        long seconds = (millisInFuture / 1000);
        // dayRemainder is only tested for zero. A whole number of days leaves hours, minutes and
        // seconds at 0.
        long dayRemainder = seconds % (60 * 60 * 24);
        // Seconds past the last full hour. Since a day is a whole number of hours, this equals the
        // remainder of the partial day modulo one hour.
        long remainSeconds = seconds % (60 * 60);
        long day = 0;// 天
        long hour = 0;// 小时
        long minute = 0;// 分钟
        long second = 0;// 秒

        // Day branch, for example 90061 s. That gives day 1, remainOfDay 3661, hour 1,
        // remainSeconds 61, minute 1 and second 1, so the text is "01:01:01:01:" plus the digit.
        if (seconds >= 24 * 60 * 60) {
            day = seconds / (60 * 60 * 24);
            //ms 不能被一天整除
            if (dayRemainder != 0) {
                long remainOfDay = seconds - (day * 24 * 60 * 60);
                // The upper bound always holds, because remainOfDay is below one day by
                // construction. The split is on whether at least an hour remains.
                if (remainOfDay >= 1 * 60 * 60 && remainOfDay < 24 * 60 * 60) {
                    hour = remainOfDay / 3600;
                    //ms 不能被一小时整除
                    if (remainSeconds != 0) {
                        if (remainSeconds >= 60) {
                            minute = remainSeconds / 60;
                            remainSeconds = remainSeconds % 60;
                            //ms 不能被一分钟整除
                            if (remainSeconds != 0) {
                                second = remainSeconds;
                            } else {
                                second = 0;
                            }

                        } else if (remainSeconds < 60) {
                            minute = 0;
                            second = remainSeconds;
                        }
                    } else {
                        minute = 0;
                        second = 0;
                    }
                } else if (remainOfDay < 1 * 60 * 60) {
                    minute = remainOfDay / 60;
                    remainSeconds = remainOfDay % 60;
                    if (remainSeconds != 0) {
                        second = remainSeconds;
                    } else {
                        second = 0;
                    }
                }

            }

        } else if (seconds >= 1 * 60 * 60 && seconds < 60 * 60 * 24) {
            // Between one hour and one day, for example 7260 s. That gives hour 2, remainSeconds
            // 60, minute 1 and second 0, so the text is "02:01:00:" plus the digit.
            hour = seconds / (60 * 60);
            remainSeconds = seconds % (60 * 60);
            // 不能被整除
            if (remainSeconds != 0) {
                if (remainSeconds >= 60) {
                    minute = remainSeconds / 60;
                    remainSeconds = remainSeconds % 60;
                    if (remainSeconds != 0) {
                        second = remainSeconds;
                    } else {
                        second = 0;
                    }
                } else if (remainSeconds < 60) {
                    minute = 0;
                    second = remainSeconds;
                }
            }
        } else if (seconds < 1 * 60 * 60) {
            // Under an hour, including 0 s, which yields "00:00:00:" plus the digit.
            minute = seconds / 60;
            remainSeconds = seconds % 60;
            if (remainSeconds != 0) {
                second = remainSeconds;
            } else {
                second = 0;
            }
        }
        StringBuilder sb = new StringBuilder();
        // The day field is added only when nonzero, so texts under a day have four fields and
        // longer ones have five.
        if (day > 0) {
            sb.append(day < 10 ? ("0" + day) : day).append(":");
        }
        // Each field below 10 gets a leading zero. Values of 10 or more are appended as they are,
        // so a day count of 100 prints three digits.
        sb.append(hour < 10 ? ("0" + hour) : hour).append(":").append(minute < 10 ? ("0" + minute) : minute).append(":")
          .append(second < 10 ? ("0" + second) : second)
          .append(":").append(tickDigitSecond <= 0 ? 0 : tickDigitSecond);
        return new Pair<>(day > 0, sb.toString());
    }

    /**
     * Calling this again, or before any countdown has started, does nothing.
     */
    public void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Draws its text inside a rounded outline. The outline uses bgColor as a 1-px stroke, not a
     * fill.
     */
    static class RoundBgSpan extends ReplacementSpan {
        private int bgColor;
        private int textColor;
        private int textSize;
        private int radius;

        /**
         * These values are computed in getSize and read by draw, so draw depends on getSize having
         * measured the same span first.
         */
        private float fontHeight;
        private float textHeight;
        private float baselineOffset;
        private int spaceWidth;
        private int measuredWidth;

        public RoundBgSpan(int bgColor, int textColor, int textSize, int radius) {
            this.bgColor = bgColor;
            this.textColor = textColor;
            this.textSize = textSize;
            this.radius = radius;
        }


        @Override
        public int getSize(Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
            paint.setTextSize(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 17.0F));
            fontHeight = (paint.descent() - paint.ascent());
            paint.setTextSize(this.textSize);
            textHeight = (int) (paint.descent() - paint.ascent());
            // Half the height difference between the 17 dp font and the span font, minus 6 px. For
            // example, heights of 60 and 34 give an offset of 7, which moves the outline and the
            // text up by 7 px.
            baselineOffset = ((fontHeight - textHeight) / 2) - 6;
            spaceWidth = (int) paint.measureText("  ");
            // The reserved width is the text width plus the width of two spaces. For example, text
            // of 40 px with spaces of 10 px returns 50.
            measuredWidth = (int) paint.measureText(charSequence, start, end) + spaceWidth;
            return measuredWidth;
        }

        @Override
        public void draw(Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            // The color and stroke width are saved so they can be restored after drawing. The
            // paint style is left as FILL and the text size stays at this span's size.
            int originalColor = paint.getColor();
            float originStrokeWidth = paint.getStrokeWidth();
            paint.setColor(bgColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setAntiAlias(true);
            // Horizontally, this covers the text width plus twice the radius, plus 4 px beyond
            // each side. Vertically, it covers the text's ascent-to-descent with 2 px of padding,
            // shifted up by baselineOffset.
            RectF rectF = new RectF(x - 4, y + paint.ascent() - 2 - baselineOffset, x + measuredWidth + radius * 2 - spaceWidth + 4, y + paint.descent() + 2 - baselineOffset);
            canvas.drawRoundRect(rectF, radius, radius, paint);
            paint.setColor(textColor);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(textSize);
            paint.setStrokeWidth(originStrokeWidth);
            // The text starts one radius in from x, so it sits inside the outline's left padding.
            canvas.drawText(charSequence, start, end, x + radius, y - baselineOffset, paint);
            paint.setColor(originalColor);
        }
    }
}
