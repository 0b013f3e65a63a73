/*
 * Lets the user reorder items in a RecyclerView by long-press drag, horizontally only, and reports
 * the drag to an ItemMoveListener. ItemTouchHelper calls onSelectedChanged when a drag starts and
 * again when it ends. Between those calls, onMoved passes each step to the listener and records
 * the positions. When the state returns to idle, the recorded from and to positions are passed to
 * onDragEnd.
 */
package com.jalnelix.android.lib.media.choose.ui;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import melrelor.listener.ItemMoveListener;

public class PickerItemTouchCallback extends ItemTouchHelper.Callback {

    /**
     * May be null; every call to it is guarded by a null check.
     */
    private ItemMoveListener listener;
    private int fromPosition;
    private int toPosition;
    /**
     * Last state passed to onSelectedChanged; onMoved reads it to decide whether to record
     * fromPosition.
     */
    private int actionState;

    public PickerItemTouchCallback(ItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Only LEFT and RIGHT are allowed for dragging, and the swipe flags are 0, so items can't
        // be swiped away and onSwiped never has work to do.
        final int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        this.actionState = actionState;
        // Idle means the drag has ended. If onMoved never ran since construction, both positions
        // are still 0; otherwise they keep the values from the last drag.
        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE && listener != null) {
            listener.onDragEnd(fromPosition, toPosition);
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        return true;
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        // fromPos is the old position, toPos is new position which may be changed too many times.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            // fromPosition is overwritten only while the drag action state is current. toPosition
            // always takes the latest target.
            fromPosition = fromPos;
        }
        toPosition = toPos;
        if (listener != null) {
            listener.onItemMoving(recyclerView, fromPos, toPos);
        }
    }
}
