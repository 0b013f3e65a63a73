package melrelor.selection;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Panel listener of the big preview page: removal, moves and the exchange at a drag's end.
 */
public interface OnItemOperationListener extends melrelor.listener.OnItemOperationListener {

    void onItemRemoved(int index);

    void onItemMoved(RecyclerView recyclerView, int fromPosition, int toPosition);

    void onItemExchanged(int fromPosition, int toPosition);

    @Override
    default void onItemDelete(int position) {
        onItemRemoved(position);
    }

    @Override
    default void onItemMove(RecyclerView recyclerView, int fromPosition, int toPosition) {
        onItemMoved(recyclerView, fromPosition, toPosition);
    }

    @Override
    default void onItemMoveEnd(int fromPosition, int toPosition) {
        onItemExchanged(fromPosition, toPosition);
    }
}
