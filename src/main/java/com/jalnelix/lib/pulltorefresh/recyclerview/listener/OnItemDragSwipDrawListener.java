/*
 * Declares one drawing callback that receives a canvas, the RecyclerView, a view holder, its x and
 * y offsets, an action state and an active flag.
 */
package com.jalnelix.lib.pulltorefresh.recyclerview.listener;

import android.graphics.Canvas;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 主要用于回调ItemViewHolder的Layout视图拖动事件
 */
public interface OnItemDragSwipDrawListener {

    void onChildDragOrSwipDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive);
}
