// Stand-in for the Weex engine (com.taobao.weex), which can't run here: a video node shown in a FrameLayout (the subclass puts the player in it).
package com.taobao.weex.ui.component;

import android.content.Context;
import android.widget.FrameLayout;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;

public class WXVideo extends WXComponent<FrameLayout> {
    public WXVideo(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        super(instance, dom, parent, isLazy);
    }

    @Override
    protected FrameLayout initComponentHostView(Context context) {
        return new FrameLayout(context);
    }

    /** The page's video address; the subclass's player plays it. */
    @WXComponentProp(name = "src")
    public void setSrc(String src) {
    }

    @WXComponentProp(name = "autoPlay")
    public void setAutoPlay(boolean autoPlay) {
    }

    /** "play", "pause" or "stop". */
    @WXComponentProp(name = "playStatus")
    public void setPlaystatus(String playStatus) {
    }
}
