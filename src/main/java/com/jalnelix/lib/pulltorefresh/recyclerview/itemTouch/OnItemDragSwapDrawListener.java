package com.jalnelix.lib.pulltorefresh.recyclerview.itemTouch;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

/**
 * <p>
 * ItemDrag Or Swap ON ChildDraw
 *
 * </p>
 */

public interface OnItemDragSwapDrawListener {
    /**
     * On Child Draw
     *
     * @param c             ItemTouchHelper onChildDraw()- Canvas c
     * @param recyclerView  ItemTouchHelper onChildDraw()-RecyclerView recyclerView
     * @param viewHolder    ItemTouchHelper onChildDraw()- ViewHolder viewHolder
     * @param dX            ItemTouchHelper onChildDraw()- float dX
     * @param dY            ItemTouchHelper onChildDraw()-float dY
     * @param actionState   ItemTouchHelper onChildDraw()-int actionState
     * @param isCurrentlyActive ItemTouchHelper onChildDraw()-boolean isCurrentlyActive
     */
    void onChildDragOrSwapDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive);
}
