/*
 * Turns drags on one view into horizontal deltas for a range slider. ACTION_DOWN records a
 * starting X, each ACTION_MOVE reports the change since the previous event through the callback,
 * and ACTION_UP or ACTION_CANCEL reports the end of the drag. X positions are clamped to the
 * container's static minX and maxX, so movement past either bound produces a zero delta.
 */
package com.jalnelix.android.lib.media.ugckit.view.bubble.videotimeline;

import android.view.MotionEvent;
import android.view.View;

public class RangeSliderChildTouchListener implements View.OnTouchListener {

    private final String TAG = "RangeSliderChildViewTouchProcess";
    private View view;
    private float lastX;
    private TouchCallback callback;

    public void setCallback(TouchCallback callback) {
        this.callback = callback;
    }

    /**
     * Registers itself as the view's touch listener, so constructing the object is enough to start
     * receiving events. A callback can be set later; until then moves are tracked but not
     * reported.
     */
    public RangeSliderChildTouchListener(View view) {
        this.view = view;
        view.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                lastX = getClampedRawX(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                float currentX = getClampedRawX(event);
                // Example: with minX 100, a move from raw X 120 to raw X 80 gives 100 - 120 = -20,
                // and any further moves to the left give 0.
                float deltaX = currentX - lastX;
                lastX = getClampedRawX(event);
                if (callback != null) {
                    // The second argument is the unclamped raw X, unlike deltaX.
                    callback.onDragMove(deltaX, (int) event.getRawX());
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (callback != null) {
                    callback.onDragEnd();
                }
                lastX = 0;
                break;
            }
            default:
                lastX = getClampedRawX(event);
                break;
        }
        // Always consumes the event so this view keeps receiving the rest of the gesture.
        return true;
    }

    // Raw X of the event, kept within the slider container's bounds.
    private float getClampedRawX(MotionEvent event) {
        if (event.getRawX() < RangeSliderViewContainer.minX) {
            return RangeSliderViewContainer.minX;
        } else if (event.getRawX() > RangeSliderViewContainer.maxX) {
            return RangeSliderViewContainer.maxX;
        } else {
            return event.getRawX();
        }
    }

    public interface TouchCallback {
        void onDragMove(float deltaX, int rawX);

        void onDragEnd();
    }
}
