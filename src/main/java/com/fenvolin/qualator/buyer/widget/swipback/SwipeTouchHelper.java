package com.fenvolin.qualator.buyer.widget.swipback;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;

/**
 * Swipe back: a drag that starts at the left edge moves the page right with the finger; let go past a
 * third of the width and the activity finishes, else the page springs back.
 */
public class SwipeTouchHelper {

    private static final float EDGE_DP = 24f;
    private static final long SETTLE_MILLIS = 200L;

    private final Window window;
    private final int touchSlop;
    private final float edgeSize;
    private float downX;
    private float downY;
    private boolean fromEdge;
    private boolean dragging;

    public SwipeTouchHelper(Window window) {
        this.window = window;
        Context context = window.getContext();
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeSize = EDGE_DP * context.getResources().getDisplayMetrics().density;
    }

    private View content() {
        return window.getDecorView().findViewById(android.R.id.content);
    }

    /** @return whether the swipe has the gesture, so the views below must not get it */
    public boolean handleTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getRawX();
                downY = ev.getRawY();
                fromEdge = downX <= edgeSize;
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!fromEdge) {
                    return false;
                }
                float dx = ev.getRawX() - downX;
                float dy = ev.getRawY() - downY;
                if (!dragging && dx > touchSlop && Math.abs(dx) > Math.abs(dy) * 2) {
                    dragging = true;
                }
                if (dragging) {
                    content.setTranslationX(Math.max(0, dx));
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    fromEdge = false;
                    return false;
                }
                dragging = false;
                fromEdge = false;
                float moved = content.getTranslationX();
                final Activity activity = findActivity(window.getContext());
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && moved > content.getWidth() / 3f && activity != null) {
                    content.animate().translationX(content.getWidth()).setDuration(SETTLE_MILLIS)
                            .withEndAction(new Runnable() {
                                @Override
                                public void run() {
                                    activity.finish();
                                    activity.overridePendingTransition(0, 0);
                                }
                            }).start();
                } else {
                    content.animate().translationX(0).setDuration(SETTLE_MILLIS).start();
                }
                return true;
            default:
                return dragging;
        }
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
