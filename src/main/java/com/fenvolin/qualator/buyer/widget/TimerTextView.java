/*
 * A TextView that counts down days, hours, minutes and seconds. Each run ticks one second, shows
 * the result and reposts itself after 1000 ms while running is true, and otherwise removes its
 * pending posts.
 */
package com.fenvolin.qualator.buyer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.internal.util.Predicate;

public class TimerTextView extends TextView implements Runnable{
    private long days;
    private long hours;
    private long minutes;
    private long seconds;
    private boolean running = false;

    // Never runs; only keeps a reference to Predicate in this class.
    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Borrows downward through the units, so 1 day 0:0:0 becomes 0 days 23:59:59.
     */
    private void tick() {
        seconds --;
        if (seconds < 00) {
            seconds = 59;
            minutes --;
            if (minutes < 00) {
                minutes = 59;
                hours --;
                if (hours < 00) {
                    hours = 23;
                    days --;
                }
            }
        }
    }

    @Override
    public void run() {
        if (running) {
            tick();
            setText(days + "天" + " : " + hours + " : " + minutes + " : " + seconds);
            // Reschedules this Runnable on the view's queue, which keeps the once-per-second loop
            // going.
            postDelayed(this, 1000);
        } else {
            stopTimer();
        }
    }

    /**
     * Call this to stop the timer.
     */
    private void stopTimer() {
        // Drops any pending post of this Runnable, so no further tick runs.
        removeCallbacks(this);
    }
}
