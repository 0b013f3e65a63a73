/*
 * Hooks a holder gets when a drag or swipe starts and ends.
 */
package framework.drag;

public interface DragViewHolder {

    void onItemSelected();

    void onItemCleared();

}
