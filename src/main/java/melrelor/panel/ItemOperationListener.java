package melrelor.panel;

import androidx.recyclerview.widget.RecyclerView;

import melrelor.listener.OnItemOperationListener;

/**
 * Panel listener of the choose pages: the end of a drag exchanges the two items.
 */
public interface ItemOperationListener extends OnItemOperationListener {

    @Override
    void onItemMove(RecyclerView recyclerView, int fromPosition, int toPosition);

    void onItemExchange(int fromPosition, int toPosition);

    @Override
    void onItemDelete(int position);

    @Override
    default void onItemMoveEnd(int fromPosition, int toPosition) {
        onItemExchange(fromPosition, toPosition);
    }
}
