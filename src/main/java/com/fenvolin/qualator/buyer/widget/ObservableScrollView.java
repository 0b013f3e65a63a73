/*
 * A ScrollView that reports each scroll change to one optional listener. It leaves a touch gesture
 * to its children when the gesture's accumulated horizontal motion exceeds its vertical motion.
 */
package com.fenvolin.qualator.buyer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ObservableScrollView extends ScrollView {

    public interface OnScrollChangedListener{
        void onScrollChanged2(ObservableScrollView who, int l, int t, int oldl, int oldt);
    }

    private OnScrollChangedListener scrollListener = null;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // The listener gets the new scroll position followed by the old one.
            scrollListener.onScrollChanged2(this, l, t, oldl, oldt);
        }
    }

    /**
     * Each move adds the whole distance from the down point, not the step since the last move: a
     * down at (0,0) followed by moves at (5,1) and (10,2) gives totals of 15 and 3.
     */
    private float totalDeltaX, totalDeltaY, downX, downY;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch(ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                totalDeltaY = totalDeltaX = 0;
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentX = ev.getX();
                float currentY = ev.getY();
                float deltaX = Math.abs(currentX - downX);
                float deltaY = Math.abs(currentY - downY);
                totalDeltaX += deltaX;
                totalDeltaY += deltaY;
                // let horizontal drags pass through to children
                if(totalDeltaX > totalDeltaY){
                    // Returning false keeps the event with the child; otherwise ScrollView decides
                    // whether to start scrolling.
                    return false;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
