package melrelor.listener;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag listener of the selected-media panel: each step of a drag, then its end.
 */
public interface OnItemMoveListener extends ItemMoveListener {

    void onItemMove(RecyclerView recyclerView, int oldPosition, int newPosition);

    void onItemMoveEnd(int oldPosition, int newPosition);

    @Override
    default void onItemMoving(RecyclerView recyclerView, int fromPosition, int toPosition) {
        onItemMove(recyclerView, fromPosition, toPosition);
    }

    @Override
    default void onDragEnd(int fromPosition, int toPosition) {
        onItemMoveEnd(fromPosition, toPosition);
    }
}
