/*
 * A Weex image component whose host is a WXWdImageView, copying Weex resize and border attributes
 * onto that view's Fresco drawee hierarchy. Each setter first lets the WXImage superclass apply
 * the attribute. It then fetches the hierarchy from the host view and updates its scale type or
 * rounding parameters. If the host is not a WXWdImageView or has no hierarchy, only the superclass
 * handling takes effect. Border radius, width and color share one RoundingParams object, so
 * setting one keeps the others already stored on it.
 */
package wdb.android.vdian.com.basewx.extension.component.img;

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

/**
 * 缩放模式
 */
public class WDImageComponent extends WXImage {

    public WDImageComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean lazy) {
        super(instance, dom, parent);
    }

    @Override
    protected ImageView initComponentHostView(@NonNull Context context) {
        // Both the ImageView scale type and the drawee's actual-image scale type start as FIT_XY.
        // This matches the stretch fallback of toScaleType until a resize attribute arrives.
        WXWdImageView imageView = new WXWdImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        final GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
        if (hierarchy != null) {
            hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        }
        return imageView;
    }

    @Override
    public void setResizeMode(String resizeMode) {
        super.setResizeMode(resizeMode);
        ImageView hostView = getHostView();
        // The instanceof check also covers a null host. Before the host view exists, or for
        // another view type, hierarchy stays null and only the superclass call has effect.
        GenericDraweeHierarchy hierarchy = hostView instanceof WXWdImageView ?
                ((WXWdImageView) hostView).getHierarchy() : null;
        if (hierarchy != null) {
            hierarchy.setActualImageScaleType(toScaleType(resizeMode));
        }
    }

    @Override
    public void setResize(String resize) {
        // resize and resizeMode are handled the same way, so whichever is set last decides the
        // drawee scale type.
        super.setResize(resize);
        ImageView hostView = getHostView();
        GenericDraweeHierarchy hierarchy = hostView instanceof WXWdImageView ?
                ((WXWdImageView) hostView).getHierarchy() : null;
        if (hierarchy != null) {
            hierarchy.setActualImageScaleType(toScaleType(resize));
        }
    }

    /**
     * contain	保证图片宽度或高度必须内嵌于容器内，图片完整显示，图片会被缩放或等比例拉伸。
     * cover	保证图片占满整个容器，即最小放大。图片不会被拉伸或压缩，可能会被容器裁切、遮盖
     * stretch	缩放图片使图片的宽高完全拉伸至填满容器，图片可能会被拉伸或压缩。
     * center	不缩放图片，只将图片置于容器的中心
     * start
     * end
     */
    private ScalingUtils.ScaleType toScaleType(String resize) {
        // Null is treated as empty so equals can be called, and both fall through to FIT_XY.
        // Example: "cover" maps to CENTER_CROP, while an unknown "fill" maps to FIT_XY.
        if (resize == null) {
            resize = "";
        }
        return resize.equals("cover")
                ? ScalingUtils.ScaleType.CENTER_CROP :
                resize.equals("contain")
                        ? ScalingUtils.ScaleType.FIT_CENTER :
                        resize.equals("stretch")
                                ? ScalingUtils.ScaleType.FIT_XY :
                                resize.equals("center")
                                        ? ScalingUtils.ScaleType.CENTER :
                                        resize.equals("start")
                                                ? ScalingUtils.ScaleType.FIT_START :
                                                resize.equals("end")
                                                        ? ScalingUtils.ScaleType.FIT_END :
                                                        ScalingUtils.ScaleType.FIT_XY;
    }

    @Override
    public void setBorderRadius(String position, float borderRadius) {
        super.setBorderRadius(position, borderRadius);
        ImageView hostView = getHostView();
        GenericDraweeHierarchy hierarchy = hostView instanceof WXWdImageView ?
                ((WXWdImageView) hostView).getHierarchy() : null;
        if (hierarchy != null) {
            RoundingParams roundingParams = hierarchy.getRoundingParams();
            // The position argument is not used here, so a radius given for one corner is applied
            // to all four. With no rounding yet, a new params object is built from that radius.
            if (roundingParams == null) {
                hierarchy.setRoundingParams(RoundingParams.fromCornersRadius(borderRadius));
            } else {
                // Reusing the existing params keeps any border width or color set earlier.
                // setRoundingParams is called again so the hierarchy takes up the change.
                roundingParams.setCornersRadius(borderRadius);
                hierarchy.setRoundingParams(roundingParams);
            }
        }
    }

    @Override
    public void setBorderWidth(String position, float borderWidth) {
        super.setBorderWidth(position, borderWidth);
        ImageView hostView = getHostView();
        GenericDraweeHierarchy hierarchy = hostView instanceof WXWdImageView ?
                ((WXWdImageView) hostView).getHierarchy() : null;
        if (hierarchy != null) {
            RoundingParams roundingParams = hierarchy.getRoundingParams();
            if (roundingParams == null) {
                // A radius of 0 gives square corners, so a border can be drawn without rounding. A
                // later setBorderRadius updates this same object.
                roundingParams = RoundingParams.fromCornersRadius(0);
                roundingParams.setBorderWidth(borderWidth);
                hierarchy.setRoundingParams(roundingParams);
            } else {
                roundingParams.setBorderWidth(borderWidth);
                hierarchy.setRoundingParams(roundingParams);
            }
        }
    }

    @Override
    public void setBorderStyle(String position, String borderStyle) {
        super.setBorderStyle(position, borderStyle);
        // not support
    }

    @Override
    public void setBorderColor(String position, String borderColor) {
        super.setBorderColor(position, borderColor);
        ImageView hostView = getHostView();
        GenericDraweeHierarchy hierarchy = hostView instanceof WXWdImageView ?
                ((WXWdImageView) hostView).getHierarchy() : null;
        if (hierarchy != null) {
            RoundingParams roundingParams = hierarchy.getRoundingParams();
            if (roundingParams == null) {
                roundingParams = RoundingParams.fromCornersRadius(0);
                // Color.parseColor accepts forms such as #RRGGBB and named colors. A string it
                // cannot parse throws IllegalArgumentException.
                roundingParams.setBorderColor(Color.parseColor(borderColor));
                hierarchy.setRoundingParams(roundingParams);
            } else {
                roundingParams.setBorderColor(Color.parseColor(borderColor));
                hierarchy.setRoundingParams(roundingParams);
            }
        }
    }
}
