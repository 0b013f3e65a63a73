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

    /**
     * The callback handed to ItemTouchHelper, which keeps using it.
     */
    private final DefaultItemTouchCallBack mAttachedCallback;

    public BaseItemTouchHelper(DefaultItemTouchCallBack callback) {
        super(callback);
        this.mCallback = callback;
        this.mAttachedCallback = callback;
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
        if (null != mAttachedCallback && mAttachedCallback != mCallback) {
            mAttachedCallback.setOnItemDragSwapDrawListener(itemDragSwapDrawListener);
        }
        // Without a set callback the listener reaches only the attached one, if any.
        if (null == mCallback) {
            return;
        }
        mCallback.setOnItemDragSwapDrawListener(itemDragSwapDrawListener);
    }
}
