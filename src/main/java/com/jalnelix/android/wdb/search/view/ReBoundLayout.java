package com.jalnelix.android.wdb.search.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds a horizontal list and lets it be pulled past its ends: the list moves with half the
 * finger's travel, the listener hears the distance, and on release the list springs back (when
 * needReset is set).
 */
public class ReBoundLayout extends FrameLayout {

    private static final float RESISTANCE = 0.5f;

    private final int touchSlop;
    private OnBounceDistanceChangeListener listener;
    private boolean needReset = true;
    private float downX;
    private float downY;
    private boolean bouncing;
    private int direction;
    private int distance;

    public ReBoundLayout(Context context) {
        this(context, null);
    }

    public ReBoundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setNeedReset(boolean needReset) {
        this.needReset = needReset;
    }

    public void setOnBounceDistanceChangeListener(OnBounceDistanceChangeListener listener) {
        this.listener = listener;
    }

    /** The follow cards' listener: the pull (value) and its edge while dragging, and on release. */
    public void setOnBounceDistanceChangeListener(final com.jalnelix.android.wdb.follow.view.rebound.ValueListener valueListener) {
        setOnBounceDistanceChangeListener(new OnBounceDistanceChangeListener() {
            @Override
            public void onDistanceChange(int distance, int direction) {
                valueListener.onValueChanged(distance, direction);
            }

            @Override
            public void onFingerUp(int distance, int direction) {
                valueListener.onValueEnded(distance, direction);
            }
        });
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                bouncing = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    // Dragging left at the right end, or right at the left end.
                    if (dx < 0 && !content.canScrollHorizontally(1)) {
                        direction = 1;
                        bouncing = true;
                    } else if (dx > 0 && !content.canScrollHorizontally(-1)) {
                        direction = -1;
                        bouncing = true;
                    }
                    if (bouncing) {
                        downX = ev.getX();
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null || !bouncing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                float dx = (ev.getX() - downX) * RESISTANCE;
                distance = Math.max(0, (int) (direction == 1 ? -dx : dx));
                content.setTranslationX(direction == 1 ? -distance : distance);
                if (listener != null) {
                    listener.onDistanceChange(distance, direction);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    listener.onFingerUp(distance, direction);
                }
                if (needReset) {
                    content.animate().translationX(0).setDuration(200).start();
                }
                bouncing = false;
                distance = 0;
                return true;
            default:
                return true;
        }
    }
}
