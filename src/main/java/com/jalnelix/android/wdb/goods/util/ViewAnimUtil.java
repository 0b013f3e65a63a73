package com.jalnelix.android.wdb.goods.util;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch feedback of the goods cards.
 */
public class ViewAnimUtil {

    /**
     * Dims the view to pressedAlpha while a finger is on it and restores it on release. A finger
     * that moves more than slopDp from where it went down is scrolling the list, so the view is
     * restored then too. The click itself still goes to the view's click listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void applyAlpha(final View view, int slopDp, final float pressedAlpha) {
        if (view == null) {
            return;
        }
        final float slop = slopDp * view.getResources().getDisplayMetrics().density;
        view.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;
            private float normalAlpha = 1f;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        normalAlpha = v.getAlpha();
                        v.setAlpha(pressedAlpha);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
                            v.setAlpha(normalAlpha);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(normalAlpha);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }
}
