/*
 * Connects a DragCallback to this helper. Moves and swipes are applied straight to the backing
 * list of an attached ItemAdapter, and the adapter is notified. startDrag starts a drag only when
 * drag is enabled, and the enable setters pass their values on to the callback.
 */
package melrelor.drag;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import melrelor.adapter.ItemAdapter;

/**
 * 侧滑和拖拽的帮助类
 */
public class SwipeDragHelper extends ItemTouchHelper implements DragCallback.DragCallbackListener {
    private RecyclerView recyclerView;
    private DragCallback callback;

    public SwipeDragHelper() {
        this(new DragCallback());
    }

    /**
     * Receives the callback so that the same instance reaches both the superclass and the field.
     */
    private SwipeDragHelper(DragCallback callback) {
        super(callback);
        this.callback = callback;
        callback.setListener(this);
    }

    @Override
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        if (callback.isDragEnabled()) {
            super.startDrag(viewHolder);
        }
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        super.attachToRecyclerView(recyclerView);
        // Kept so that moves and swipes can reach its adapter; before attachment they are ignored.
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null && adapter instanceof ItemAdapter) {
                List items = ((ItemAdapter)adapter).getItems();
                // Removing first and then inserting moves one element. Example: [A,B,C,D] moved
                // from 1 to 3 becomes [A,C,D] and then [A,C,D,B]. Adapters other than ItemAdapter
                // are left unchanged, and the method returns false.
                items.add(toPosition, items.remove(fromPosition));
                adapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onItemSwiped(int position) {
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null && adapter instanceof ItemAdapter) {
                List items = ((ItemAdapter)adapter).getItems();
                items.remove(position);
                adapter.notifyItemRemoved(position);
            }
        }
    }

    public void setLongPressDragEnabled(boolean enabled) {
        callback.setLongPressDragEnabled(enabled);
    }

    public void setDragEnabled(boolean enabled) {
        callback.setDragEnabled(enabled);
    }

    public void setSwipeEnabled(boolean enabled) {
        callback.setSwipeEnabled(enabled);
    }

}
