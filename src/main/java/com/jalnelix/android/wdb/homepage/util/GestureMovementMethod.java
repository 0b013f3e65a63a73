/*
 * A TextView movement method that first forwards every touch event to an optional GestureDetector
 * and then lets ScrollingMovementMethod handle it. The detector's result is ignored, so a gesture
 * never consumes the event. The returned value comes only from scrolling. One lazily created
 * instance is shared, so every widget using it feeds the detector that was set last.
 */
package com.jalnelix.android.wdb.homepage.util;

import android.text.Spannable;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

public class GestureMovementMethod extends ScrollingMovementMethod {

    private static GestureMovementMethod sharedInstance;

    private GestureDetector gestureDetector;

    public static GestureMovementMethod getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new GestureMovementMethod();
        }

        return sharedInstance;
    }

    /**
     * Passing null stops the forwarding.
     */
    public void setGestureDetector(GestureDetector detector) {
        this.gestureDetector = detector;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        Log.e("ScrollingMovementMethod", event.getAction() + "   " + event.getY());
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }

        boolean result = super.onTouchEvent(widget, buffer, event);

        Log.e("ScrollingMovementMethod", result + "");

        return result;
    }

}
