// Stand-in for the Weex engine (com.taobao.weex), which can't run here: the page's gesture handler, fed a view's touches.
package com.taobao.weex.ui.view.gesture;

import android.view.MotionEvent;
import android.view.View;

public interface WXGesture {
    boolean onTouch(View v, MotionEvent event);
}
