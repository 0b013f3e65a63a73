package framework.touch;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told of each step of an item drag and of where the drag ended.
 */
public interface ItemMoveListener {

    void onItemMove(RecyclerView recyclerView, int fromPosition, int toPosition);

    void onMoveEnd(int fromPosition, int toPosition);
}
