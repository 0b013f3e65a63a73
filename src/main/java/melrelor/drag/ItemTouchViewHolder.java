/*
 * Lets a row react when a drag or swipe picks it up and then releases it.
 */
package melrelor.drag;

/**
 * RecyclerView辅助类, 当拖拽动作发生时被回调
 */
public interface ItemTouchViewHolder {

    void onItemSelected();

    void onItemClear();
}
