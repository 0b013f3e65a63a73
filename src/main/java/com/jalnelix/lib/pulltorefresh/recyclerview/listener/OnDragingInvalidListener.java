package com.jalnelix.lib.pulltorefresh.recyclerview.listener;

/**
 * 用于提供特殊的ItemPosition的判断 如头视图 脚视图存在的情况下判断是否允许Drag
 */
public interface OnDragingInvalidListener {

    /**
     * @param dragItemPostion
     * @return 表示当前索引对应的Item项是否允许拖动
     */
    public boolean supportDrag(int dragItemPostion);
}
