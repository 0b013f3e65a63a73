/*
 * Weex image component whose host view is a WDImageView. Besides the base WXImage handling, it
 * copies resize mode, corner radius, border width and border color into the Fresco drawee
 * hierarchy. Each setter calls super first and then fetches the hierarchy, but only when the host
 * view is a WDImageView. It then edits the existing RoundingParams, or creates new ones when there
 * are none. Scaling starts as FIT_XY on both the ImageView and the hierarchy until a resize value
 * maps it to another type.
 */
package wdb.android.jalnelix.com.basewx.extension.component;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXImage;
import com.taobao.weex.ui.component.WXVContainer;

public class WDImageComponent extends WXImage {
	public WDImageComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent,
							boolean lazy) {
		super(instance, dom, parent);
	}

	@Override
	protected ImageView initComponentHostView(@NonNull Context context) {
		WDImageView imageView = new WDImageView(context);
		// Both the view scale type and the hierarchy's actual-image scale type are set, so by
		// default the drawn image is stretched to the view bounds.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
		if (hierarchy != null) {
			hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
		}
		return imageView;
	}

	@Override
	public void setResizeMode(String resizeMode) {
		super.setResizeMode(resizeMode);
		GenericDraweeHierarchy hierarchy = null;
		ImageView imageView = getHostView();
		// The instanceof check is also false for a null host view, so the hierarchy stays null and
		// nothing changes.
		if (imageView instanceof WDImageView) {
			hierarchy = ((WDImageView) imageView).getHierarchy();
		}
		if (hierarchy != null) {
			hierarchy.setActualImageScaleType(toScaleType(resizeMode));
		}
	}

	@Override
	public void setResize(String resize) {
		// Uses the same keyword mapping as setResizeMode, so either property changes the hierarchy
		// scale type.
		super.setResize(resize);
		GenericDraweeHierarchy hierarchy = null;
		ImageView imageView = getHostView();
		if (imageView instanceof WDImageView) {
			hierarchy = ((WDImageView) imageView).getHierarchy();
		}
		if (hierarchy != null) {
			hierarchy.setActualImageScaleType(toScaleType(resize));
		}
	}

	/**
	 * Maps a Weex resize keyword to a Fresco scale type: cover gives CENTER_CROP, contain gives
	 * FIT_CENTER, center gives CENTER, start gives FIT_START and end gives FIT_END. Null, stretch
	 * or any other value gives FIT_XY. Matching is case-sensitive, so "Cover" also yields FIT_XY.
	 */
	private ScalingUtils.ScaleType toScaleType(String mode) {
		// A null mode is turned into an empty string so the equals calls below cannot throw.
		mode = (mode == null ? "" : mode);
		ScalingUtils.ScaleType scaleType = ScalingUtils.ScaleType.FIT_XY;
		if (mode.equals("cover"))
			scaleType = ScalingUtils.ScaleType.CENTER_CROP;
		else if (mode.equals("contain"))
			scaleType = ScalingUtils.ScaleType.FIT_CENTER;
		else if (mode.equals("stretch"))
			scaleType = ScalingUtils.ScaleType.FIT_XY;
		else if (mode.equals("center"))
			scaleType = ScalingUtils.ScaleType.CENTER;
		else if (mode.equals("start"))
			scaleType = ScalingUtils.ScaleType.FIT_START;
		else if (mode.equals("end"))
			scaleType = ScalingUtils.ScaleType.FIT_END;
		return scaleType;
	}

	@Override
	public void setBorderRadius(String key, float radius) {
		super.setBorderRadius(key, radius);
		GenericDraweeHierarchy hierarchy = null;
		ImageView imageView = getHostView();
		if (imageView instanceof WDImageView) {
			hierarchy = ((WDImageView) imageView).getHierarchy();
		}
		// The key is not used for the hierarchy, so one radius goes on all four corners. For
		// example, setting only one corner to 8 rounds every corner by 8.
		if (hierarchy != null) {
			RoundingParams params = hierarchy.getRoundingParams();
			if (params == null) {
				hierarchy.setRoundingParams(RoundingParams.fromCornersRadius(radius));
			} else {
				// The existing params are changed and set back, so any border width or color set
				// earlier is kept.
				params.setCornersRadius(radius);
				hierarchy.setRoundingParams(params);
			}
		}
	}

	@Override
	public void setBorderWidth(String key, float width) {
		super.setBorderWidth(key, width);
		GenericDraweeHierarchy hierarchy = null;
		ImageView imageView = getHostView();
		if (imageView instanceof WDImageView) {
			hierarchy = ((WDImageView) imageView).getHierarchy();
		}
		if (hierarchy != null) {
			RoundingParams params = hierarchy.getRoundingParams();
			if (params == null) {
				// With no params yet, new params with radius 0 are created, so the border is drawn
				// with square corners.
				params = RoundingParams.fromCornersRadius(0);
				params.setBorderWidth(width);
				hierarchy.setRoundingParams(params);
			} else {
				params.setBorderWidth(width);
				hierarchy.setRoundingParams(params);
			}
		}
	}

	@Override
	public void setBorderStyle(String key, String style) {
		super.setBorderStyle(key, style);
	}

	@Override
	public void setBorderColor(String key, String color) {
		super.setBorderColor(key, color);
		GenericDraweeHierarchy hierarchy = null;
		ImageView imageView = getHostView();
		if (imageView instanceof WDImageView) {
			hierarchy = ((WDImageView) imageView).getHierarchy();
		}
		if (hierarchy != null) {
			RoundingParams params = hierarchy.getRoundingParams();
			if (params == null) {
				params = RoundingParams.fromCornersRadius(0);
				// Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and throws
				// IllegalArgumentException for an unknown color string; nothing here catches it.
				params.setBorderColor(Color.parseColor(color));
				hierarchy.setRoundingParams(params);
			} else {
				params.setBorderColor(Color.parseColor(color));
				hierarchy.setRoundingParams(params);
			}
		}
	}
}
