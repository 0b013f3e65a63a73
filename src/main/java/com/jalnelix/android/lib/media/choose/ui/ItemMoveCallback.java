/*
 * Lets a RecyclerView's items be reordered by long-press dragging along the horizontal axis,
 * passing each step to an ItemMoveListener. Because onMove accepts every target, ItemTouchHelper
 * calls onMoved, which stores the step's positions and reports onItemMove. When the selection
 * returns to idle, onSelectedChanged reports onMoveEnd with the last stored positions.
 */
package com.jalnelix.android.lib.media.choose.ui;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import framework.touch.ItemMoveListener;

public class ItemMoveCallback extends ItemTouchHelper.Callback {

    private ItemMoveListener listener;
    /**
     * Holds the last state given to onSelectedChanged. onMoved reads it so that fromPosition is
     * updated only while a drag is running.
     */
    private int actionState;
    private int fromPosition;
    private int toPosition;

    public ItemMoveCallback(ItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Only the horizontal drag directions are allowed, and the swipe flags are 0, so no swipe
        // is enabled.
        int moveFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(moveFlags, 0);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        this.actionState = actionState;
        if (actionState == ItemTouchHelper.ACTION_STATE_IDLE && listener != null) {
            listener.onMoveEnd(fromPosition, toPosition);
        }
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            fromPosition = fromPos;
        }
        toPosition = toPos;
        if (listener != null) listener.onItemMove(recyclerView, fromPos,toPos);
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        return true;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
        // Returning true lets ItemTouchHelper call onMoved for every target.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

    }
}
