/*
 * Pairs an ItemTouchHelper with its own DragCallback and acts as that callback's listener, so
 * moves and swipes are applied to the attached RecyclerView's adapter list. attachToRecyclerView
 * must run first, because both handlers do nothing while no view is stored. The setters forward to
 * the callback, and startDrag honours the master drag switch.
 */
package framework.drag;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

import framework.adapter.SlimListAdapter;

public class ItemDragHelper extends ItemTouchHelper implements DragCallback.DragListener {

    private DragCallback callback;
    private RecyclerView recyclerView;

    public ItemDragHelper() {
        this(new DragCallback());
    }

    private ItemDragHelper(DragCallback callback) {
        super(callback);
        this.callback = callback;
        // Registering this helper as listener closes the loop: the callback reports positions and
        // this class changes the list.
        callback.setListener(this);
    }

    //如果不可拖拽，不开始拖动
    @Override
    public void startDrag(RecyclerView.ViewHolder holder) {
        if (callback.isDragEnabled()) {
            super.startDrag(holder);
        }
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        super.attachToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    //适配器必须是 SlimListAdapter，否则不会交换数据
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null && adapter instanceof SlimListAdapter) {
                // Rotating the range between the two positions moves one element and shifts the
                // rest by one. Moving 1 to 3 rotates [b,c,d] by -1 to [c,d,b]; moving 3 to 1
                // rotates it by 1 to [d,b,c]. This matches notifyItemMoved, which a plain swap
                // would not.
                Collections.rotate(((SlimListAdapter) adapter).getItems().subList(Math.min(fromPosition, toPosition),
                        Math.max(fromPosition, toPosition) + 1), fromPosition < toPosition ? -1 : 1);
                adapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }
        }
        return false;
    }

    //适配器必须是 SlimListAdapter，否则不会删除数据
    @Override
    public void onItemSwiped(int position) {
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null && adapter instanceof SlimListAdapter) {
                ((SlimListAdapter) adapter).getItems().remove(position);
                // The list is shortened before the notification so the item count agrees with it.
                adapter.notifyItemRemoved(position);
            }
        }
    }

    public void setLongPressDragEnabled(boolean longPressDragEnabled) {
        callback.setLongPressDragEnabled(longPressDragEnabled);
    }

    public void setDragEnabled(boolean dragEnabled) {
        callback.setDragEnabled(dragEnabled);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        callback.setSwipeEnabled(swipeEnabled);
    }


}
