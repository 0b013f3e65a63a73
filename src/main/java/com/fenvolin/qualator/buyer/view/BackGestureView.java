/*
 * Relative layout that turns horizontal swipes into back and forward callbacks. dispatchTouchEvent
 * records where each gesture starts. On each move, onInterceptTouchEvent checks whether the swipe
 * is horizontal enough and whether the callback allows it; if so, it takes the gesture away from
 * the children. After that, onTouchEvent feeds events to a GestureDetector, whose fling handler
 * calls goBack or goForward when the finger has moved far enough. If setListener was never called,
 * the interception check is skipped entirely.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.graphics.Point;
import androidx.core.view.ViewConfigurationCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.util.AppUtil;

public class BackGestureView extends RelativeLayout {

    private SwipeGestureListener gestureListener;
    private GestureDetector gestureDetector;
    private Point startPoint = new Point();
    private SwipeCallback listener;
    private int touchSlop;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public BackGestureView(Context context) {
        super(context);
        gestureListener = new SwipeGestureListener();
        ViewConfiguration configuration = ViewConfiguration.get(context);
        // The intercept test uses a third of this slop, with integer division. For example, a slop
        // of 24 px gives a threshold of 8 px.
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        gestureDetector = new GestureDetector(context,gestureListener);
    }

    public void setListener(SwipeCallback listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The start point is recorded at dispatch time, so it is captured even when a child
            // ends up consuming the down event.
            startPoint.y = (int)event.getY();
            startPoint.x = (int)event.getX();
        } 
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        if (listener != null) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float xDiff = event.getX()-startPoint.x;
                float yDiff = event.getY()-startPoint.y;
                // A copy of the move event is turned into a down at the gesture's start point. The
                // detector then sees a down where the finger really landed, because the original
                // down went to a child.
                MotionEvent motionEvent = MotionEvent.obtain(event);
                motionEvent.setAction(MotionEvent.ACTION_DOWN);
                motionEvent.setLocation(startPoint.x, startPoint.y);
                try {
                    // The horizontal travel must beat the vertical travel and the slop threshold
                    // before the callback is asked. For example, with xDiff 30, yDiff -10 and slop
                    // 24: 30 > 10 and 30 > 8, so canGoBack is called. A rightward swipe means back
                    // and a leftward swipe means forward.
                    if (xDiff > Math.abs(yDiff) && xDiff > touchSlop/3 && listener.canGoBack(motionEvent)) {
                        onTouchEvent(motionEvent);
                        // Returning true lets this view take the rest of the gesture; later events
                        // reach onTouchEvent instead of the children.
                        return true;
                    } else if (-xDiff > Math.abs(yDiff) && -xDiff > touchSlop/3 && listener.canGoForward(motionEvent)) {
                        onTouchEvent(motionEvent);
                        return true;
                    }
                } finally {
                    // The copied event is recycled on every path, including the early returns.
                    motionEvent.recycle();
                }
            }
        }



        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Always returning true keeps this view receiving the whole gesture, whatever the detector
        // reports.
        return true;
    }

    public void goBack() {
        if (listener != null) {
            listener.onBack();
        }
    }


    public void goForward() {
        if (listener != null) {
            listener.onForward();
        }
    }



    private class SwipeGestureListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = true;
            // a fling must cover at least 35% of the screen width
            int minDistance = (int)(AppUtil.getScreenWidth(AppUtil.getAppContext()) * 0.35F);
            // With a screen width of 1080 px, the threshold is 378 px. Only horizontal travel
            // counts; the velocity and vertical travel are ignored.
            if (e1 == null || e2 == null) {
                result = false;
            } else if (e2.getX() - e1.getX() > minDistance) {
                goBack();
            } else if (e1.getX() - e2.getX() > minDistance) {
                goForward();
            } else {
                result = false;
            }
            return result;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

    }
    


    /**
     * canGoBack and canGoForward receive the synthetic down at the start point, so an
     * implementation can decide based on where the swipe began. The event is recycled once the
     * intercept check returns, so implementations must not keep it.
     */
    public interface SwipeCallback {
        void onBack();
        void onForward();
        boolean canGoBack(MotionEvent event);
        boolean canGoForward(MotionEvent event);
    }


}
