/*
 * A Fresco drawee view that Weex can attach a gesture listener to, so touches on the image reach
 * the Weex gesture system as well as the view's own touch handling.
 */
package wdb.android.vdian.com.basewx.extension.component.img;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.drawee.view.SimpleDraweeView;
import com.taobao.weex.ui.view.gesture.WXGesture;
import com.taobao.weex.ui.view.gesture.WXGestureObservable;

/**
 * Fresco WXImage
 */

public class FrescoImageView extends SimpleDraweeView implements WXGestureObservable {

    /**
     * Set by registerGestureListener and null until then; while null, touches go only to the base
     * view.
     */
    private WXGesture gestureListener;

    public FrescoImageView(Context context) {
        super(context);
    }

    public FrescoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FrescoImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FrescoImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public void registerGestureListener(WXGesture wxGesture) {
        gestureListener = wxGesture;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The base handler runs first and the listener then sees every event; OR-ing the results
        // keeps the event consumed if either side consumed it.
        boolean result = super.onTouchEvent(event);
        if (gestureListener != null) {
            result |= gestureListener.onTouch(this, event);
        }
        return result;
    }
}
