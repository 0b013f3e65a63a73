/*
 * Fresco-based image view used as the Weex image host. It adds a failure image shared across the
 * process and applied at construction, passes touches on to a registered Weex gesture listener,
 * and reports a natural size for WXImage.Measurable. The natural size comes from an ImageInfo set
 * through setImageInfo. Until one is set, the view's current laid-out size is used instead.
 */
package wdb.android.jalnelix.com.basewx.extension.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.ImageInfo;
import com.taobao.weex.ui.component.WXImage;
import com.taobao.weex.ui.view.gesture.WXGesture;
import com.taobao.weex.ui.view.gesture.WXGestureObservable;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class WDImageView extends WdImageView implements WXImage.Measurable, WXGestureObservable {

	private ImageInfo imageInfo;
	private WXGesture gesture;

	public WDImageView(Context context) {
		super(context);
		// Every constructor applies the failure image, so each instance gets it whichever
		// constructor created it.
		setupFailureImage();
	}

	public WDImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupFailureImage();
	}

	public WDImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupFailureImage();
	}

	private void setupFailureImage() {
		// set failure image globally
		FailureImageHelper.applyFailureImage(this);
	}

	public static class FailureImageHelper {

		/**
		 * Static fields, so one failure image setting is shared by every WDImageView.
		 */
		private static Drawable failureImageDrawable;
		private static Integer failureImageResId;
		private static ScalingUtils.ScaleType failureScaleType;

		/**
		 * A resource id takes priority over a drawable, and the scale type is passed along with
		 * either when it is set. Returns false when neither image is set, leaving the hierarchy
		 * unchanged.
		 */
		private static boolean applyFailureImage(WDImageView imageView) {
			if (failureScaleType != null) {
				if (failureImageResId != null) {
					imageView.getHierarchy().setFailureImage(failureImageResId, failureScaleType);
					return true;
				} else if (failureImageDrawable != null) {
					imageView.getHierarchy().setFailureImage(failureImageDrawable, failureScaleType);
					return true;
				}
			} else {
				if (failureImageResId != null) {
					imageView.getHierarchy().setFailureImage(failureImageResId);
					return true;
				} else if (failureImageDrawable != null) {
					imageView.getHierarchy().setFailureImage(failureImageDrawable);
					return true;
				}
			}
			return false;
		}
	}

	@Override
	public void registerGestureListener(WXGesture wxGesture) {
		gesture = wxGesture;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = super.onTouchEvent(event);
		if (gesture != null) {
			// The OR reports the event as consumed if either the view or the gesture listener
			// consumed it.
			result |= gesture.onTouch(this, event);
		}
		return result;
	}

	@Override
	public int getNaturalWidth() {
		// Before image info arrives, a view laid out at 300x200 reports 300 and 200; once info is
		// set, the image's own dimensions are returned instead.
		return imageInfo == null ? getWidth() : imageInfo.getWidth();
	}

	@Override
	public int getNaturalHeight() {
		return imageInfo == null ? getHeight() : imageInfo.getHeight();
	}

	public void setImageInfo(ImageInfo info) {
		imageInfo = info;
	}
}
