package melrelor.listener;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told of each step of dragging a selected item and of where the drag ended.
 */
public interface ItemDragListener {

    void onDragMoved(RecyclerView recyclerView, int fromPosition, int toPosition);

    void onDragEnd(int fromPosition, int toPosition);
}
