// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh), not served: a header or footer view and what it hears of the pull.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.listener.OnStateChangedListener;

public interface RefreshInternal extends OnStateChangedListener {
    View getView();

    void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight);

    /** Returns how long the finish should stay shown, in ms. */
    int onFinish(RefreshLayout refreshLayout, boolean success);
}
