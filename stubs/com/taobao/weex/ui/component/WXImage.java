// Stand-in for the Weex engine (com.taobao.weex), which can't run here: an image node; resize mode and border are kept on the node's styles and the scale type.
package com.taobao.weex.ui.component;

import android.content.Context;
import android.widget.ImageView;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;

public class WXImage extends WXComponent<ImageView> {

    /** An image view that knows its image's own size. */
    public interface Measurable {
        int getNaturalWidth();

        int getNaturalHeight();
    }

    public WXImage(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent, false);
    }

    public WXImage(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        super(instance, dom, parent, isLazy);
    }

    @Override
    protected ImageView initComponentHostView(Context context) {
        return new ImageView(context);
    }

    /** cover, contain or stretch. */
    @WXComponentProp(name = "resizeMode")
    public void setResizeMode(String resizeMode) {
        ImageView view = getHostView();
        if (view == null) {
            return;
        }
        if ("cover".equals(resizeMode)) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else if ("contain".equals(resizeMode)) {
            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            view.setScaleType(ImageView.ScaleType.FIT_XY);
        }
    }

    @WXComponentProp(name = "resize")
    public void setResize(String resize) {
        setResizeMode(resize);
    }

    public void setBorderRadius(String key, float borderRadius) {
        style(key, borderRadius);
    }

    public void setBorderWidth(String key, float borderWidth) {
        style(key, borderWidth);
    }

    public void setBorderStyle(String key, String borderStyle) {
        style(key, borderStyle);
    }

    public void setBorderColor(String key, String borderColor) {
        style(key, borderColor);
    }

    private void style(String key, Object value) {
        if (getDomObject() != null && key != null) {
            getDomObject().getStyles().put(key, value);
        }
    }
}
