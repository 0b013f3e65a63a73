package melrelor.listener;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told by a drag callback of each step of an item drag and of where the drag ended.
 */
public interface ItemMoveListener {

    void onItemMoving(RecyclerView recyclerView, int fromPosition, int toPosition);

    void onDragEnd(int fromPosition, int toPosition);
}
