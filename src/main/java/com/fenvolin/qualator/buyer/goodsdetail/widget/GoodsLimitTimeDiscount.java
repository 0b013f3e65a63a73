/*
 * A countdown that shows hours, minutes and seconds in three TextViews, all using one bold font
 * loaded from assets. startCountDown saves the end time on the elapsed realtime clock and runs a
 * one-second CountDownTimer whose ticks call setLimitTime. Detaching cancels the timer but keeps
 * countDownEnd, so attaching again restarts it with the time left, or shows zero if the end has
 * passed.
 */
package com.fenvolin.qualator.buyer.goodsdetail.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.util.AppUtil;

public class GoodsLimitTimeDiscount extends LinearLayout {
	private TextView hourView, minuteView, secondView;
	/**
	 * Static, so the font file is read once per process and shared by every instance.
	 */
	private static Typeface typefaceCache;
	private CountDownTimer countDownTimer;
	/**
	 * End of the countdown on SystemClock.elapsedRealtime, or 0 when none is pending; it outlives
	 * the timer object across detach.
	 */
	private long countDownEnd;

	public GoodsLimitTimeDiscount(Context context) {
		this(context, null);
	}
	public GoodsLimitTimeDiscount(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(AppUtil.getAppContext()).inflate(R.layout.view_goods_limit_time_discount, this, true);
		hourView = (TextView)findViewById(R.id.hour);
		minuteView = (TextView)findViewById(R.id.minute);
		secondView = (TextView)findViewById(R.id.second);
		hourView.setTypeface(loadTypeface(getContext()));
		minuteView.setTypeface(loadTypeface(getContext()));
		secondView.setTypeface(loadTypeface(getContext()));
	}

	/**
	 * Splits a count of seconds into two-digit fields, e.g. 3725 gives 01:02:05. Hours do not wrap
	 * at 24, so 90000 gives 25:00:00, and 100 hours or more show three digits.
	 */
	public void setLimitTime(long second) {
		long left = second % 60;
		if (left < 10) {
			secondView.setText("0" + left);
		} else {
			secondView.setText(left +"");
		}
		left = second / 60 % 60;
		if (left < 10) {
			minuteView.setText("0" + left);
		} else {
			minuteView.setText(left +"");
		}

		left = second / 3600;
		if (left < 10) {
			hourView.setText("0" + left);
		} else {
			hourView.setText(left + "");
		}
	}

	public static Typeface loadTypeface(Context context) {
		if (typefaceCache == null) {
			typefaceCache = Typeface.createFromAsset(context.getAssets(),"fonts/din_alternate_bold.ttf");
		}
		return typefaceCache;
	}

    /**
     * The timer is stored; another call replaces the running one. It stops while the view is
     * detached and continues with the remaining time when attached again. It ticks every second
     * and ends at 00:00:00.
     */
    public void startCountDown(long millisInFuture) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // elapsedRealtime does not change when the wall clock is set, so the remaining time stays
        // right across detach and attach.
        countDownEnd = SystemClock.elapsedRealtime() + millisInFuture;
        countDownTimer = new CountDownTimer(millisInFuture,1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
				// Integer division truncates, so 4999 ms left shows 4 seconds.
				setLimitTime(millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
				countDownTimer = null;
				countDownEnd = 0;
				setLimitTime(0);
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A null timer with an end still stored means a detach stopped a running countdown; a
        // countdown that finished has countDownEnd reset to 0 and is skipped.
        if (countDownTimer == null && countDownEnd > 0) {
            long remaining = countDownEnd - SystemClock.elapsedRealtime();
            if (remaining > 0) {
                startCountDown(remaining);
            } else {
                countDownEnd = 0;
                setLimitTime(0);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Setting the field to null is what lets onAttachedToWindow restart the countdown later.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDetachedFromWindow();
    }
}
