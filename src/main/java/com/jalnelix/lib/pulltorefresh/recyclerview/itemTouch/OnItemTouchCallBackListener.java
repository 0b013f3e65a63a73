package com.jalnelix.lib.pulltorefresh.recyclerview.itemTouch;

/**
 * <p>
 * （拖动/侧滑）ItemTouch监听
 *
 * </p>
 */

public interface OnItemTouchCallBackListener {
    /**
     * Item被侧滑删除时
     *
     * @param position 被删除的位置
     */
    void onSwipedDismiss(int position);

    /**
     * Item被拖动后交换位置
     *
     * @param oldPosition old
     * @param newPosition new
     */
    boolean onSwapedMove(int oldPosition, int newPosition);
}
