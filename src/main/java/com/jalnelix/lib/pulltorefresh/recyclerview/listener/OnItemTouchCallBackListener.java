package com.jalnelix.lib.pulltorefresh.recyclerview.listener;

/**
 * 用于拖动后数据的改变
 */
public interface OnItemTouchCallBackListener {

    /**
     * 滑动后的回调  如果需要重新排序 返回true
     * @param fromPosition
     * @param toPosition
     */
    boolean onSwapedMove(int fromPosition, int toPosition);

    /**
     * @param removePosition
     */
    void onSwipedDismiss(int removePosition);
}
