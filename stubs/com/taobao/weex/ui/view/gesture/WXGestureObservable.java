// Stand-in for the Weex engine (com.taobao.weex), which can't run here: a view that hands its touches to a WXGesture.
package com.taobao.weex.ui.view.gesture;

public interface WXGestureObservable {
    void registerGestureListener(WXGesture wxGesture);
}
