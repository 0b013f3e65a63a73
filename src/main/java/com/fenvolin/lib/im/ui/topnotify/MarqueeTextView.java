/*
 * Scrolls one line of text horizontally using a Scroller with a linear interpolator. startScroll
 * waits mFirstScrollDelay ms and, if the text is wider than the view, repeats the text and scrolls
 * from its start. computeScroll detects the end of a pass and either stops (SCROLL_ONCE) or calls
 * resumeScroll in non-first mode. In that mode each pass starts at minus the view width, so the
 * text enters from the right edge. mRunning blocks a second start during a pass, and mFirst
 * chooses between the delayed first pass and the immediate later ones.
 */
package com.fenvolin.lib.im.ui.topnotify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

public class MarqueeTextView extends TextView {
    private final static int ROLLING_INTERVAL_DEFAULT = 12;
    private final static int FIRST_SCROLL_DELAY_DEFAULT = 3000;

    public static final int SCROLL_FOREVER = 100;
    public static final int SCROLL_ONCE = 101;

    private Scroller mScroller;
    /**
     * Milliseconds of scroll time per pixel. With the default 12, a 500 px text takes 6000 ms per
     * pass.
     */
    private int mRollingInterval = ROLLING_INTERVAL_DEFAULT;
    private boolean mFirst = true;
    private int mScrollMode = 100;
    private int mFirstScrollDelay = 3000;
    private boolean mRunning = false;

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        setSingleLine();
        setEllipsize(null);
    }

    /**
     * Begin to scroll the text for the first time.
     */
    public void startScroll() {
        mFirst = true;
        // Clearing mRunning lets a restart proceed even while a pass is in progress.
        mRunning = false;
        resumeScroll();

    }

    /**
     * Resume the scroll. Take care of this method may only be called on a paused scrolling.
     */
    public void resumeScroll() {
        if (mRunning) {
            return;
        }
        setHorizontallyScrolling(true);
        if (mScroller == null) {
            mScroller = new Scroller(getContext(), new LinearInterpolator());
            setScroller(mScroller);
        }
        if (mFirst) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skipped if the view has no layout when the delay ends. In that case, and
                    // when the text fits, mRunning stays false and computeScroll never starts
                    // another pass.
                    if (getLayout() == null) {
                        return;
                    }
                    if (!lessOneLine()) {
                        // Runs only before the first pass and replaces the text, so later passes
                        // measure the repeated text: 30 copies joined by 29 runs of spaces.
                        resetText();

                        int scrollingLen = calculateScrollingLen();
                        mScroller.startScroll(0, 0, scrollingLen, 0, mRollingInterval
                                * scrollingLen);
                        invalidate();
                        mRunning = true;

                    }
                }
            }, mFirstScrollDelay);
        } else {
            int scrollingLen = calculateScrollingLen();
            int offset = getWidth();
            // For a 300 px wide view and 1000 px of text, the pass runs from x = -300 across 1300
            // px, taking 1300 * 12 = 15600 ms.
            mScroller.startScroll(-offset, 0, scrollingLen + offset, 0, mRollingInterval
                    * (scrollingLen + offset));
            invalidate();
            mRunning = true;
        }
    }

    private boolean lessOneLine() {
        // True when no paint is available, the text is empty, or the text is narrower than the
        // view. In any of these cases no scrolling starts.
        return getPaint() == null
                || TextUtils.isEmpty(getText())
                || calculateScrollingLen() < getWidth();
    }

    private void resetText() {
        CharSequence text = getText();
        StringBuilder newText = new StringBuilder();
        int padding = 30;
        for (int i = 0; i < padding; i++) {
            if (i > 0) {
                newText.append("          ");
            }
            newText.append(text);
        }
        setText(newText.toString());

    }

    /**
     * Stop the scrolling
     */
    public void stopScroll() {
        if (mScroller == null) {
            return;
        }
        mRunning = false;
        // A zero-length, zero-duration scroll ends any pass at once at the origin. Because
        // mRunning is false, computeScroll does not restart it.
        mScroller.startScroll(0, 0, 0, 0, 0);
    }

    /**
     * calculate the scrolling length
     *
     * @return The scrolling length in pixels
     */
    private int calculateScrollingLen() {
        return (int) getPaint().measureText(getText().toString());
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller == null) {
            return;
        }
        if (mScroller.isFinished() && (mRunning)) {
            if (mScrollMode == SCROLL_ONCE) {
                stopScroll();
                return;
            }
            mFirst = false;
            mRunning = false;
            resumeScroll();
        }
    }

    /**
     * Get the rolling interval
     */
    public int getRndDuration() {
        return mRollingInterval;
    }

    /**
     * Set the rolling interval
     */
    public void setRndDuration(int duration) {
        mRollingInterval = duration;
    }

    public void setScrollMode(int mode) {
        mScrollMode = mode;
    }

    public int getScrollMode() {
        return mScrollMode;
    }

    public void setScrollFirstDelay(int delay) {
        mFirstScrollDelay = delay;
    }

    public int getScrollFirstDelay() {
        return mFirstScrollDelay;
    }

}
