package com.jalnelix.lib.pulltorefresh.recyclerview.itemTouch;

import android.graphics.Canvas;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * <p>
 * 重写 ItemTouchHelper onChildDraw
 *
 * </p>
 */

public class DefaultChildDraw implements OnItemDragSwapDrawListener {
    @Override
    public void onChildDragOrSwapDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade out the view as it is swiped out of the parent's bounds
            final float alpha = 1 - Math.abs(dX) / (viewHolder.itemView.getWidth());
            viewHolder.itemView.setAlpha(alpha);
        }
    }
}
