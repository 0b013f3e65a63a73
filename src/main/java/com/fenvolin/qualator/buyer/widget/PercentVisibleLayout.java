package com.fenvolin.qualator.buyer.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

/**
 * A layout that tells its listener how much of it is on screen (0 to 1) whenever that changes, as the
 * page scrolls; cells use it to load images and report exposure when they come into view.
 */
public class PercentVisibleLayout extends RelativeLayout {

    /** Told the share of the layout that is on screen, each time it changes. */
    public interface VisibleListener {
        void onVisiblePercentChanged(PercentVisibleLayout layout, float percent);
    }

    private final Rect visibleRect = new Rect();
    private VisibleListener visibleListener;
    private float lastPercent = -1f;
    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            checkVisible();
        }
    };

    public PercentVisibleLayout(Context context) {
        super(context);
    }

    public PercentVisibleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PercentVisibleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVisibleListener(VisibleListener listener) {
        visibleListener = listener;
        lastPercent = -1f;
    }

    /** The share of the layout's area on screen now. */
    public float getVisiblePercent() {
        if (!isShown() || getWidth() == 0 || getHeight() == 0 || !getLocalVisibleRect(visibleRect)) {
            return 0f;
        }
        return (float) (visibleRect.width() * visibleRect.height()) / (getWidth() * getHeight());
    }

    private void checkVisible() {
        float percent = getVisiblePercent();
        if (percent != lastPercent) {
            lastPercent = percent;
            if (visibleListener != null) {
                visibleListener.onVisiblePercentChanged(this, percent);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        checkVisible();
    }
}
