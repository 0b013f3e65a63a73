/*
 * Shows a countdown message for a set time, then hides itself and calls back the listener.
 * startCountDown makes the view visible and onFinish hides it, so it is visible only while a timer
 * runs.
 */
package com.jalnelix.transaction.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.transaction.R;

public class TimeDownCountView extends LinearLayout {
    private TextView timeText;
    private OnCountDownFinishListener listener;
    private CountDownTimer countDownTimer;

    public TimeDownCountView(Context context) {
        this(context, null);
    }

    public TimeDownCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.lib_transaction_time_down_count_dialog, this, true);
        timeText = findViewById(R.id.time_txt);
    }

    /**
     * Both times are in milliseconds. Each call cancels any earlier timer before starting a new
     * one, which calls the latest listener when it finishes.
     */
    public void startCountDown(final int totalTimes, int timesInterval, OnCountDownFinishListener lis) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        listener = lis;
        setVisibility(VISIBLE);
        countDownTimer = new CountDownTimer(totalTimes, timesInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds, truncated, so 4999 ms shows 4.
                long time = millisUntilFinished / 1000;
                timeText.setText("正在跳转活动 " + time + "秒");
            }

            @Override
            public void onFinish() {
                // Hides before calling the listener, so the callback already sees the view gone.
                TimeDownCountView.this.setVisibility(GONE);
                if (listener != null) {
                    listener.onFinish2();
                }
            }
        }.start();
    }

    public interface OnCountDownFinishListener {
        void onFinish2();
    }
}
