/*
 * Fresco drawee view that Weex can attach a gesture listener to. registerGestureListener stores
 * the listener, and onTouchEvent passes each touch first to the normal view handling and then to
 * that listener.
 */
package wdb.android.jalnelix.com.basewx.extension.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.drawee.view.SimpleDraweeView;
import com.taobao.weex.ui.view.gesture.WXGesture;
import com.taobao.weex.ui.view.gesture.WXGestureObservable;

public class FrescoImageView extends SimpleDraweeView implements WXGestureObservable {

	private WXGesture gesture;

	public FrescoImageView(Context context){
		super(context);
	}

	public FrescoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FrescoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void registerGestureListener(WXGesture wxGesture) {
		gesture = wxGesture;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = super.onTouchEvent(event);
		if (gesture != null) {
			// The OR keeps a true result from super even when the gesture returns false, and the
			// gesture still sees events that super consumed.
			result |= gesture.onTouch(this, event);
		}
		return result;
	}
}
