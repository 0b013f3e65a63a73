// Stand-in for the Weex engine (com.taobao.weex), which can't run here: hears the page's scrolling.
package com.taobao.weex.common;

import android.view.View;

public interface OnWXScrollListener {
    int IDLE = 0;
    int DRAGGING = 1;
    int SETTLING = 2;

    void onScrolled(View view, int dx, int dy);

    void onScrollStateChanged(View view, int newState, int scrollState, int deltaY);
}
