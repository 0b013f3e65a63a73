package com.jalnelix.android.wdb.im.ui.view;

import android.view.View;

/**
 * 防抖动的点击监听，防止短时间内（500ms）连续点击。
 * 通过包裹一层的方式进行，所用的OnClickListener不需要修改
 */

public class DebouncedClickListener implements View.OnClickListener {
    public static final int debounceInterval = 500; // 间隔  毫秒
    private long lastClickTime = 0;
    private View.OnClickListener delegate;

    public DebouncedClickListener(View.OnClickListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onClick(View v) {
        long current = System.currentTimeMillis();
        if(current - lastClickTime >= debounceInterval) { // 如果相邻两次点击间隔超过一定值，则执行
            if (delegate != null) {
                delegate.onClick(v);
            }

            lastClickTime = current;
        }
    }
}
