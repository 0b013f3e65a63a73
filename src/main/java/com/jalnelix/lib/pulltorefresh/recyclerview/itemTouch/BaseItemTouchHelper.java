package com.jalnelix.lib.pulltorefresh.recyclerview.itemTouch;

import androidx.recyclerview.widget.ItemTouchHelper;

/**
 * <p>
 * ItemTouchHelper管理类
 *
 * </p>
 */

public class BaseItemTouchHelper extends ItemTouchHelper {
    /**
     * Kept here so callers can reach the callback, for example to set a draw listener later.
     */
    DefaultItemTouchCallBack mCallback;

    public BaseItemTouchHelper(DefaultItemTouchCallBack callback) {
        super(callback);
        this.mCallback = callback;
    }

    public DefaultItemTouchCallBack getCallback() {
        return mCallback;
    }

    public void setmCallback(DefaultItemTouchCallBack callback) {
        this.mCallback = callback;
    }

    /**
     * 监听drawChild
     */
    public void setChildDrawListener(OnItemDragSwapDrawListener itemDragSwapDrawListener) {
        // Without a callback the listener is dropped.
        if (null == mCallback) {
            return;
        }
        mCallback.setOnItemDragSwapDrawListener(itemDragSwapDrawListener);
    }
}
