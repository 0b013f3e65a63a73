/*
 * Text view that counts down to a start or an end, rewriting its label with the remaining days,
 * hours and minutes from a CountDownTimer. Callers choose the label with setType and begin with
 * startCountDown (seconds) or startCountDownWithUnit; each start cancels the running timer first.
 * The timer is cancelled when the owning fragment is destroyed or when the view detaches, and
 * nothing restarts it on reattach. Only a before-start countdown tells the finish listener when it
 * ends.
 */
package com.jalnelix.android.wdb.shop.view;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.jalnelix.android.wdb.business.tool.AppUtil;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class CountDownTextView extends AppCompatTextView implements LifecycleObserver {

    public final static int TYPE_BEFORE_START = 0;
    public final static int TYPE_BEFORE_END = 1;

    private OnCountDownFinishListener finishListener;

    /**
     * Read on every tick, so changing it mid-countdown takes effect on the next tick.
     */
    private int type = TYPE_BEFORE_START;//默认为距开始

    public CountDownTextView(Context context) {
        this(context, null);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public CountDownTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setType(int type) {
        this.type = type;
        // setTextSize(float) uses sp, so this gives 12sp text.
        setTextSize(12);
        setTextColor(Color.parseColor("#E59E45"));
    }

    private void init(Context context) {
        registerLifecycleObserver(context);
        setPadding(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 5.0F), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 3.0F), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 5.0F), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 3.0F));
    }

    // 找到包含本控件的Fragment，跟随其生命周期
    private void registerLifecycleObserver(Context context) {
        // Only a context that is itself a FragmentActivity is searched, and only its top-level
        // fragments. The first fragment whose view finds this exact instance by id becomes the
        // owner. Before the view joins that hierarchy nothing matches, which is why
        // onAttachedToWindow searches again.
        if (context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            List<Fragment> fragments = fragmentManager.getFragments();
            for (Fragment fragment : fragments) {
                View view = fragment.getView();
                if (null != view && view.findViewById(getId()) == this) {
                    fragment.getLifecycle().addObserver(this);
                    break;
                }
            }
        }
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerLifecycleObserver(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDestroy();
    }


    private TimeUnit timeUnit = TimeUnit.SECONDS;
    private CountDownTimer timer;

    public void startCountDown(long remainTime) {
        startCountDownWithUnit(remainTime, TimeUnit.SECONDS);

    }


    public void startCountDownWithUnit(long remainTime, java.util.concurrent.TimeUnit remainUnit) {
        startTimer(remainTime, 0, remainUnit);
        invalidate();
    }

    private void startTimer(long remainTime, final long startTime, final java.util.concurrent.TimeUnit remainUnit) {
        if (null != timer) {
            timer.cancel();
            timer = null;
        }
        // For example, remainTime 90 with TimeUnit.MINUTES gives 5,400,000 ms.
        final long duration = remainUnit.toMillis(remainTime);

        // One timeUnit in milliseconds, which is 1000, so onTick fires about once a second even
        // though the label changes only once a minute.
        final long step = TimeUnit.MILLISECONDS.convert(1, timeUnit);

        timer = new CountDownTimer(duration, step) {
            @Override
            public void onTick(long millisUntilFinished) {
                String time = formatTime(millisUntilFinished);
                if (type == TYPE_BEFORE_START) {
                    setText("距开始 " + time);
                } else {
                    setText("距结束 " + time);
                }

            }

            @Override
            public void onFinish() {
                setEnabled(true);
                // Cleared so that onDestroy has nothing left to cancel.
                timer = null;
                String time = formatTime(0);
                // Only the before-start type notifies the listener; both types show the zeroed
                // label 0天00小时00分钟.
                if (type == TYPE_BEFORE_START) {
                    setText("距开始 " + time);
                    if (finishListener != null) {
                        finishListener.onCountDownFinish();
                    }
                } else {
                    setText("距结束 " + time);
                }
            }
        };
        timer.start();
    }


    /**
     * Splits milliseconds into whole days, hours and minutes and drops the seconds. For example,
     * 90,061,000 ms gives 1 day, 25 % 24 = 1 hour and 1501 % 60 = 1 minute, so 1天01小时01分钟.
     */
    public static String formatTime(long time) {
        int ss = 1000;
        int mi = ss * 60;
        int hh = mi * 60;
        int dd = hh * 24;

        int day = (int) (time / dd);
        int hour = (int) (time / hh % 24);
        int minute = (int) (time / mi % 60);

        return String.format("%1d天%02d小时%02d分钟", day, hour, minute);
    }

    public interface OnCountDownFinishListener {
        void onCountDownFinish();
    }

    /** The listener the shop's cards set: told through onFinish when the countdown ends. */
    public interface OnStartCountDownFinishListener extends OnCountDownFinishListener {
        void onFinish();

        /**
         * Forwards to onFinish, so implementers write only that method.
         */
        @Override
        default void onCountDownFinish() {
            onFinish();
        }
    }


    /**
     * Accepts any OnCountDownFinishListener; a later call replaces the earlier one.
     */
    public void setOnStartCountDownFinishListener(OnCountDownFinishListener listener) {
        this.finishListener = listener;
    }
}
