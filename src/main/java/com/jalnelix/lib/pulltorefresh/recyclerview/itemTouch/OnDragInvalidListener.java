package com.jalnelix.lib.pulltorefresh.recyclerview.itemTouch;

/**
 * <p>
 * 拖动失效监听（有的条目设置了不许拖动）
 *
 * </p>
 */

public interface OnDragInvalidListener {
    /**
     * 判断itemPosition 是否支持 drag
     *
     * @param position itemPosition
     */
    boolean supportDrag(int position);
}
