package com.jalnelix.android.wdb.follow.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.jalnelix.lib.pulltorefresh.recyclerview.ReportRecycleView;

/**
 * The list inside a detail page's pull-to-refresh frame. A fling to the left, mostly sideways,
 * is handed to the page's interceptor (a page may open the author's side from it).
 */
public class InnerRecyclerView extends ReportRecycleView {

    /** Told of a left fling on the list. */
    public interface LeftGestureInterceptor {
        void onIntercept();
    }

    private LeftGestureInterceptor leftGestureInterceptor;
    private final GestureDetector gestureDetector;

    public InnerRecyclerView(Context context) {
        this(context, null);
    }

    public InnerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || e2 == null || leftGestureInterceptor == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                if (dx < 0 && Math.abs(dx) > 2 * Math.abs(dy)) {
                    leftGestureInterceptor.onIntercept();
                    return true;
                }
                return false;
            }
        });
    }

    public void setLeftGestureInterceptor(LeftGestureInterceptor interceptor) {
        this.leftGestureInterceptor = interceptor;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
