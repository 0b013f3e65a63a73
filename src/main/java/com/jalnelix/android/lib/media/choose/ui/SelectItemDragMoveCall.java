/*
 * Drives long-press drag reordering in a RecyclerView through ItemTouchHelper and passes the moves
 * to an ItemDragListener. ItemTouchHelper calls onSelectedChanged when a drag starts and ends, and
 * calls onMoved for each step in between. This class records the action state and the latest
 * positions across those calls. It reports every step, then sends one onDragEnd when the state
 * returns to idle. Reordering the data itself is left to the listener.
 */
package com.jalnelix.android.lib.media.choose.ui;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import melrelor.listener.ItemDragListener;

public class SelectItemDragMoveCall extends ItemTouchHelper.Callback {

    /**
     * Start of the latest recorded move. It changes only while the state is ACTION_STATE_DRAG and
     * otherwise keeps its old value, which is 0 at first.
     */
    private int fromPosition;
    private int toPosition;
    private ItemDragListener listener;
    private int actionState;

    public SelectItemDragMoveCall(ItemDragListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Only horizontal drag is allowed, and the swipe flags are 0.
        int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        this.actionState = actionState;
        // Fires on every return to idle and uses whatever positions the last onMoved left behind.
        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
            if (listener != null) {
                listener.onDragEnd(fromPosition, toPosition);
            }
        }
    }

    @Override
    public void onMoved(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, int fromPos, @NonNull RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        // Each step overwrites the start. Dragging from 0 to 2 calls onMoved(0,1) and then
        // onMoved(1,2), so onDragEnd receives 1 and 2.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            this.fromPosition = fromPos;
        }
        toPosition = toPos;
        if (listener != null) {
            listener.onDragMoved(recyclerView, fromPos, toPos);
        }
    }

    @Override
    public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current, @NonNull RecyclerView.ViewHolder target) {
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    /**
     * Returning true lets ItemTouchHelper go on to call onMoved. No adapter data is moved here.
     */
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

    }
}
