package melrelor.listener;

import androidx.recyclerview.widget.RecyclerView;

/**
 * What the selected-media panel reports: an item deleted, each step of a drag, and the drag's end.
 */
public interface OnItemOperationListener {

    void onItemDelete(int position);

    void onItemMove(RecyclerView recyclerView, int fromPosition, int toPosition);

    void onItemMoveEnd(int fromPosition, int toPosition);
}
